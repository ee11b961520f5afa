/*
 * Main screen of a news reader: a ViewPager holds four category news lists plus a fifth page
 * listing further categories, with an image gallery as the header of the first list. Each news
 * list fills through the same path: newsDateFill chooses cache or network, fillDateFromNet fetches
 * a category in an AsyncTask, and parserJsonIntro turns the JSON reply into NewsIntro objects that
 * are also cached per category id through the app object. Scrolling to a list's footer calls
 * loadMoreNewsData, which appends the page that follows the last shown item's id. The map of
 * categories by position is shared state: keys 0 to 3 feed the four tabs and keys 4 and up feed
 * the "more" page, and choosing one there swaps it into key 3. A background thread posts to the
 * handler every 3.5 s to advance the gallery until onDestroy sets destroyed.
 */
package com.fm1039.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fm1039.news.adapter.NewsIntroAdapter;
import com.fm1039.news.adapter.SlideNewsAdapter;
import com.fm1039.news.bean.Category;
import com.fm1039.news.bean.NewsCategory;
import com.fm1039.news.bean.NewsIntro;
import com.fm1039.news.bean.NewsIntroList;
import com.fm1039.news.bean.SlideNews;
import com.fm1039.news.bean.SlideNewsList;
import com.fm1039.news.net.AppNetApi;
import com.fm1039.news.ui.NewsDetailActivity;
import com.fm1039.news.ui.SettingActivity;
import com.fm1039.news.widget.MyGallery;
import com.fm1039.news.widget.PullToRefreshListView;
import com.fm1039.news.widget.PullToRefreshListView.OnRefreshListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面的Class
 */
public class MainActivity extends Activity implements OnClickListener
{
   private ViewPager           viewPager;                                            // 页卡内容
   private List<View>          views;                                                // Tab页面列表
   private ImageView           imageView;                                            // 动画图片
   private PullToRefreshListView lvCat1, lvCat2, lvCat3, lvCat4, lvMoreCat;
   private NewsIntroAdapter    newsIntroAdapter1, newsIntroAdapter2, newsIntroAdapter3, newsIntroAdapter4;
   /**
    * Categories by display position from the launching intent; 0 to 3 are the four tabs, and every
    * key from 4 up is shown on the "more" page, which counts them as map.size() - 4, so the keys
    * are expected to run without gaps.
    */
   private HashMap<Integer, Category> map;
   private View                view1, view2, view3, view4, view5, slideView;
   private TextView            textView1, textView2, textView3, textView4, textView5;
   private TextView            category1, category2, category3, category4;
   /**
    * Left margin that centres the cursor image inside one fifth of the screen width; computed in
    * initView and used by the page-change listener.
    */
   private int                 offSet = 0;                                           // 动画图片偏移量
   private int                 currIndex = 0;                                        // 当前页卡编号
   private int                 bmpW;                                                 // 动画图片宽度
   private NewsCategory        newsCategory;                                         // 类别列表
   private Button              btSet;                                                // 设置按钮
   private MyGallery           mgGallery;
   private ArrayList<SlideNews> sNewsList = null;                                    // 滑动新闻列表
   /**
    * Ensures the gallery view is added as a header to the first list only once, since a view can't
    * have two parents.
    */
   private boolean             isFillSlideDate;
   private AppContext          app;
   private TextView            tvNetSetWarn;                                         // 切换到设置

   /**
    * Runs on the main thread for each message from the gallery thread and moves the gallery one
    * item on, wrapping at the end: with 5 slides and item 4 selected, (4 + 1) % 5 selects item 0.
    * Nothing happens until the slide list has loaded.
    */
   private Handler             handler = new Handler() {

                                          @Override
                                          public void handleMessage(Message msg)
                                          {
                                             super.handleMessage(msg);
                                             int position = mgGallery.getSelectedItemPosition();
                                             position++;
                                             if (sNewsList != null && sNewsList.size() > 0)
                                             {
                                                mgGallery.setSelection(position % sNewsList.size());
                                             }
                                          }

                                       };

   /**
    * Backing lists for the four tab adapters; fillDateFromNet and loadMoreNewsData mutate these in
    * place, so the adapters built over them see the changes.
    */
   private ArrayList<NewsIntro> newsIntros1 = new ArrayList<NewsIntro>();
   private ArrayList<NewsIntro> newsIntros2 = new ArrayList<NewsIntro>();
   private ArrayList<NewsIntro> newsIntros3 = new ArrayList<NewsIntro>();
   private ArrayList<NewsIntro> newsIntros4 = new ArrayList<NewsIntro>();

   private LinearLayout        lvNews_footer1, lvNews_footer2, lvNews_footer3, lvNews_footer4;
   private TextView            lvNews_foot_more1, lvNews_foot_more2, lvNews_foot_more3, lvNews_foot_more4;
   private ProgressBar         lvNews_foot_progress1, lvNews_foot_progress2, lvNews_foot_progress3, lvNews_foot_progress4;
   /**
    * While a tab's flag is true, mianPageChange loads that tab from the network and sets flag so
    * cached items are shown first.
    */
   private boolean             firstRefresh1 = true;                                 // 第一次默认刷新状态
   private boolean             firstRefresh2 = true;
   private boolean             firstRefresh3 = true;
   private boolean             firstRefresh4 = true;
   /**
    * Shared by all four tabs: when true, the next fillDateFromNet shows the cached list in
    * onPreExecute before its request finishes, then clears it, so only one pending task per
    * setting does so.
    */
   private boolean             flag = true;
   private NetworkReceiver     receiver;
   /**
    * Volatile so the gallery thread sees the write made on the main thread in onDestroy and leaves
    * its loop.
    */
   private volatile boolean    destroyed = false;                                   // 界面销毁后gallery线程结束

   /**
    * Order matters: initView must create view1 to view5 before the list views are looked up in
    * them, and slideView must exist before initLvCat1 adds it as a header. initListener builds the
    * page-change listener only after initView has set offSet and bmpW.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.main);
      // Throws if the intent carries no "CATEGORY_NET_MAP" extra, since getCateMap is called on
      // the result right away.
      newsCategory = (NewsCategory) getIntent().getSerializableExtra("CATEGORY_NET_MAP");
      map = newsCategory.getCateMap();

      app = (AppContext) getApplication();

      initView();

      tvNetSetWarn = (TextView) findViewById(R.id.tv_net_setting_warn);
      showNetWarn();

      // 广播监听网络的变化--通知更新网络状态
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      receiver = new NetworkReceiver();
      // The receiver is registered here for the life of this screen, and unregistered in onDestroy.
      registerReceiver(receiver, filter);

      // 图片slide
      slideView = View.inflate(MainActivity.this, R.layout.main_img_news, null);
      // Starts the slide-news request at once; the gallery receives its adapter later, in that
      // task's onPostExecute.
      initSlideView();

      // 设置按钮
      btSet = (Button) findViewById(R.id.bt_setting_image);
      btSet.setOnClickListener(this);
      // 更多类别
      lvMoreCat = (PullToRefreshListView) view5.findViewById(R.id.frame_listview_category);
      // listview单击事件
      lvMoreCat.setOnItemClickListener(new OnItemClickListener()
      {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            // Position 0 is skipped, so the first category row is position 1 and shows map key 4;
            // that is why key position + 3 is used.
            if (position != 0)
            {
               // Swaps the chosen category with the one in slot 3, so the fourth tab now loads it
               // and the replaced one takes its place in the "more" list. Tapping position 1
               // exchanges keys 3 and 4.
               Category cat3 = map.get(3);
               map.put(3, map.get(position + 3));
               map.put(position + 3, cat3);
               category4.setText(map.get(3).bordName);
               viewPager.setCurrentItem(3);
               
               // Replaces the fourth list's scroll and refresh listeners after the swap; they read
               // map.get(3) when they run, so they use the new category.
               setLvCat4Listener();
               
            }

         }
      });

      // Each call wires one tab's list to its adapter, footer and listeners; initLvCat1 also puts
      // the gallery on top of the first list.
      initLvCat1();
      initLvCat2();
      initLvCat3();
      initLvCat4();

      category1 = (TextView) findViewById(R.id.categorytext1);
      category2 = (TextView) findViewById(R.id.categorytext2);
      category3 = (TextView) findViewById(R.id.categorytext3);
      category4 = (TextView) findViewById(R.id.categorytext4);

      // category1 to category4 use the same view ids as textView1 to textView4 in initView, so
      // these are the tab titles the click listeners are attached to.
      category1.setText(map.get(0).bordName);
      category2.setText(map.get(1).bordName);
      category3.setText(map.get(2).bordName);
      category4.setText(map.get(3).bordName);
      

      // 设置"更多"类别刷新监听
      lvMoreCat.setOnRefreshListener(new OnRefreshListener()
      {
         // The "more" list has no remote data, so pulling it just ends the refresh animation and
         // stamps the time.
         @Override
         public void onRefresh()
         {
            // 数据加载全部完成-动画消失，显示时间
            lvMoreCat.onRefreshComplete("最近更新：" + new Date().toLocaleString());
            lvMoreCat.setSelection(0); // 此句话保证listview停在最上端
         }
      });

      // Sets the first tab's colour and page without a page-change event; the call after it loads
      // tab 0 from the network, and since flag starts true, cached items show first.
      initListener();

      // 第一次加载数据
      newsDateFill(newsIntroAdapter1, newsIntros1, lvCat1, map.get(0),true);
      
      // Gallery 线程自动播放
      galleryThread();
   }

   // News listView 初始化1
   private void initLvCat1()
   {
      // The adapter wraps newsIntros1 itself, so later in-place changes to that list show after
      // notifyDataSetChanged or a new setAdapter.
      newsIntroAdapter1 = new NewsIntroAdapter(this, newsIntros1);
      lvCat1 = (PullToRefreshListView) view1.findViewById(R.id.frame_listview_cat1);

      // listview添加底部加载“更多”
      lvNews_footer1 = (LinearLayout) View.inflate(MainActivity.this, R.layout.listview_footer, null);
      lvNews_foot_more1 = (TextView) lvNews_footer1.findViewById(R.id.listview_foot_more);
      lvNews_foot_progress1 = (ProgressBar) lvNews_footer1.findViewById(R.id.listview_foot_progress);
      // Footer and headers are added before setAdapter, as older ListView versions need.
      lvCat1.addFooterView(lvNews_footer1); // 添加底部view

      // Only the first list carries the gallery header.
      if (!isFillSlideDate)
      {
         lvCat1.addHeaderView(slideView);// 添加headerview
         isFillSlideDate = true;
      }

      lvCat1.setAdapter(newsIntroAdapter1);
      lvCat1.setOnItemClickListener(new OnItemClickListener()
      {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            // Position 0 and the footer row do nothing; for other rows the NewsIntro is read from
            // the title TextView's tag and its title and id are passed to the detail screen.
            if (position != 0)
            {
               if (view != lvNews_footer1)
               {
                  // The null check skips rows with no title view, such as the gallery header.
                  TextView tv = (TextView) view.findViewById(R.id.tv_news_intro_title);
                  if (tv != null)
                  {
                     NewsIntro intro = (NewsIntro) tv.getTag();
                     Intent intent = new Intent(MainActivity.this, NewsDetailActivity.class);
                     intent.putExtra("NEWS_TITLE", intro.getTitle());
                     intent.putExtra("NEWS_ID", intro.getId());
                     startActivity(intent);
                  }
               }
            }

         }
      });

      lvCat1.setOnScrollListener(new OnScrollListener()
      {

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState)
         {
            // Forwards the event to the pull-to-refresh list first, since this listener replaces
            // its own scroll handling.
            lvCat1.onScrollStateChanged(view, scrollState);
            if (!newsIntros1.isEmpty())
            {
               boolean scrollEnd = false;
               try
               {
                  // The end of the list counts as reached only once scrolling stops with the
                  // footer as the last visible row; any exception from the position lookup is
                  // treated as not at the end.
                  if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getPositionForView(lvNews_footer1) == view.getLastVisiblePosition())
                     scrollEnd = true;
               }
               catch (Exception e)
               {
                  scrollEnd = false;
               }
               // A visible footer spinner means a page is already loading, so a second request is
               // not sent until it is hidden again.
               if (scrollEnd && lvNews_foot_progress1.getVisibility() != View.VISIBLE) // 上一页还在加载时不再请求
               {
                  lvNews_foot_more1.setText("加载中···");
                  lvNews_foot_progress1.setVisibility(View.VISIBLE);
                  // The id of the last loaded item is the cursor from which the next page is asked
                  // for.
                  NewsIntro intro = newsIntros1.get(newsIntros1.size() - 1);
                  loadMoreNewsData(lvCat1, newsIntroAdapter1, newsIntros1, map.get(0), intro.getId(), lvNews_foot_more1, lvNews_foot_progress1);
               }
            }

         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
         {
            lvCat1.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

         }
      });

      lvCat1.setOnRefreshListener(new OnRefreshListener()
      {
         @Override
         public void onRefresh()
         {
            // Pull-to-refresh reloads from the network and resets the footer so "load more" works
            // again after an earlier "all loaded".
            newsDateFill(newsIntroAdapter1, newsIntros1, lvCat1, map.get(0), true);
            lvNews_foot_more1.setText("更多");
            lvNews_foot_progress1.setVisibility(View.GONE);
         }
      });

   }

   // News listView 初始化2
   private void initLvCat2()
   {
      // Same wiring as initLvCat1 for the second tab and map key 1, without the gallery header.
      newsIntroAdapter2 = new NewsIntroAdapter(this, newsIntros2);
      lvCat2 = (PullToRefreshListView) view2.findViewById(R.id.frame_listview_cat2);

      // listview添加底部加载“更多”
      lvNews_footer2 = (LinearLayout) View.inflate(MainActivity.this, R.layout.listview_footer, null);
      lvNews_foot_more2 = (TextView) lvNews_footer2.findViewById(R.id.listview_foot_more);
      lvNews_foot_progress2 = (ProgressBar) lvNews_footer2.findViewById(R.id.listview_foot_progress);
      lvCat2.addFooterView(lvNews_footer2); // 添加底部view

      lvCat2.setAdapter(newsIntroAdapter2);
      lvCat2.setOnItemClickListener(new OnItemClickListener()
      {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            if (position != 0)
            {
               if (view != lvNews_footer2)
               {
                  TextView tv = (TextView) view.findViewById(R.id.tv_news_intro_title);
                  if (tv != null)
                  {
                     NewsIntro intro = (NewsIntro) tv.getTag();
                     Intent intent = new Intent(MainActivity.this, NewsDetailActivity.class);
                     intent.putExtra("NEWS_TITLE", intro.getTitle());
                     intent.putExtra("NEWS_ID", intro.getId());
                     startActivity(intent);
                  }
               }
            }
         }
      });

      lvCat2.setOnScrollListener(new OnScrollListener()
      {

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState)
         {
            lvCat2.onScrollStateChanged(view, scrollState);
            if (!newsIntros2.isEmpty())
            {
               boolean scrollEnd = false;
               try
               {
                  if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getPositionForView(lvNews_footer2) == view.getLastVisiblePosition())
                     scrollEnd = true;
               }
               catch (Exception e)
               {
                  scrollEnd = false;
               }
               if (scrollEnd && lvNews_foot_progress2.getVisibility() != View.VISIBLE) // 上一页还在加载时不再请求
               {
                  lvNews_foot_more2.setText("加载中···");
                  lvNews_foot_progress2.setVisibility(View.VISIBLE);
                  NewsIntro intro = newsIntros2.get(newsIntros2.size() - 1);
                  loadMoreNewsData(lvCat2, newsIntroAdapter2, newsIntros2, map.get(1), intro.getId(), lvNews_foot_more2, lvNews_foot_progress2);
               }
            }
         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
         {
            lvCat2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
         }
      });

      lvCat2.setOnRefreshListener(new OnRefreshListener()
      {
         @Override
         public void onRefresh()
         {
            newsDateFill(newsIntroAdapter2, newsIntros2, lvCat2, map.get(1), true);
            lvNews_foot_more2.setText("更多");
            lvNews_foot_progress2.setVisibility(View.GONE);
         }
      });
   }

   // News listView 初始化3
   private void initLvCat3()
   {
      // Same wiring as initLvCat1 for the third tab and map key 2, without the gallery header.
      newsIntroAdapter3 = new NewsIntroAdapter(this, newsIntros3);
      lvCat3 = (PullToRefreshListView) view3.findViewById(R.id.frame_listview_cat3);

      // listview添加底部加载“更多”
      lvNews_footer3 = (LinearLayout) View.inflate(MainActivity.this, R.layout.listview_footer, null);
      lvNews_foot_more3 = (TextView) lvNews_footer3.findViewById(R.id.listview_foot_more);
      lvNews_foot_progress3 = (ProgressBar) lvNews_footer3.findViewById(R.id.listview_foot_progress);
      lvCat3.addFooterView(lvNews_footer3); // 添加底部view

      lvCat3.setAdapter(newsIntroAdapter3);
      lvCat3.setOnItemClickListener(new OnItemClickListener()
      {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            if (position != 0)
            {
               if (view != lvNews_footer3)
               {
                  TextView tv = (TextView) view.findViewById(R.id.tv_news_intro_title);
                  if (tv != null)
                  {
                     NewsIntro intro = (NewsIntro) tv.getTag();
                     Intent intent = new Intent(MainActivity.this, NewsDetailActivity.class);
                     intent.putExtra("NEWS_TITLE", intro.getTitle());
                     intent.putExtra("NEWS_ID", intro.getId());
                     startActivity(intent);
                  }
               }
            }
         }
      });

      lvCat3.setOnScrollListener(new OnScrollListener()
      {

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState)
         {
            lvCat3.onScrollStateChanged(view, scrollState);
            if (!newsIntros3.isEmpty())
            {
               boolean scrollEnd = false;
               try
               {
                  if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getPositionForView(lvNews_footer3) == view.getLastVisiblePosition())
                     scrollEnd = true;
               }
               catch (Exception e)
               {
                  scrollEnd = false;
               }
               if (scrollEnd && lvNews_foot_progress3.getVisibility() != View.VISIBLE) // 上一页还在加载时不再请求
               {
                  lvNews_foot_more3.setText("加载中···");
                  lvNews_foot_progress3.setVisibility(View.VISIBLE);
                  NewsIntro intro = newsIntros3.get(newsIntros3.size() - 1);
                  loadMoreNewsData(lvCat3, newsIntroAdapter3, newsIntros3, map.get(2), intro.getId(), lvNews_foot_more3, lvNews_foot_progress3);
               }
            }

         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
         {
            lvCat3.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
         }
      });

      lvCat3.setOnRefreshListener(new OnRefreshListener()
      {
         @Override
         public void onRefresh()
         {
            newsDateFill(newsIntroAdapter3, newsIntros3, lvCat3, map.get(2), true);
            lvNews_foot_more3.setText("更多");
            lvNews_foot_progress3.setVisibility(View.GONE);
         }
      });
   }

   // News listView 初始化4
   private void initLvCat4()
   {
      // Fourth tab; its scroll and refresh listeners are set in setLvCat4Listener so the "more"
      // page can install them again after swapping the category in key 3.
      newsIntroAdapter4 = new NewsIntroAdapter(this, newsIntros4);
      lvCat4 = (PullToRefreshListView) view4.findViewById(R.id.frame_listview_cat4);

      // listview添加底部加载“更多”
      lvNews_footer4 = (LinearLayout) View.inflate(MainActivity.this, R.layout.listview_footer, null);
      lvNews_foot_more4 = (TextView) lvNews_footer4.findViewById(R.id.listview_foot_more);
      lvNews_foot_progress4 = (ProgressBar) lvNews_footer4.findViewById(R.id.listview_foot_progress);
      lvCat4.addFooterView(lvNews_footer4); // 添加底部view
      lvCat4.setAdapter(newsIntroAdapter4);
      lvCat4.setOnItemClickListener(new OnItemClickListener()
      {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            if (position != 0)
            {
               if (view != lvNews_footer4)
               {
                  TextView tv = (TextView) view.findViewById(R.id.tv_news_intro_title);
                  if (tv != null)
                  {
                     NewsIntro intro = (NewsIntro) tv.getTag();
                     Intent intent = new Intent(MainActivity.this, NewsDetailActivity.class);
                     intent.putExtra("NEWS_TITLE", intro.getTitle());
                     intent.putExtra("NEWS_ID", intro.getId());
                     startActivity(intent);
                  }
               }
            }
         }
      });

      // Installs the scroll and refresh handlers; called again after each category swap.
      setLvCat4Listener();

   }
   
   
   
   /**
    * Load-more and pull-to-refresh for the fourth list, both working on whatever category map key
    * 3 holds when they fire.
    */
   private void setLvCat4Listener()
   {
      
      lvCat4.setOnScrollListener(new OnScrollListener()
      {

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState)
         {
            lvCat4.onScrollStateChanged(view, scrollState);
            if (!newsIntros4.isEmpty())
            {
               boolean scrollEnd = false;
               try
               {
                  if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getPositionForView(lvNews_footer4) == view.getLastVisiblePosition())
                     scrollEnd = true;
               }
               catch (Exception e)
               {
                  scrollEnd = false;
               }
               if (scrollEnd && lvNews_foot_progress4.getVisibility() != View.VISIBLE) // 上一页还在加载时不再请求
               {
                  lvNews_foot_more4.setText("加载中···");
                  lvNews_foot_progress4.setVisibility(View.VISIBLE);
                  NewsIntro intro = newsIntros4.get(newsIntros4.size() - 1);
                  loadMoreNewsData(lvCat4, newsIntroAdapter4, newsIntros4, map.get(3), intro.getId(), lvNews_foot_more4, lvNews_foot_progress4);
               }
            }

         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
         {
            lvCat4.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
         }
      });

      lvCat4.setOnRefreshListener(new OnRefreshListener()
      {

         @Override
         public void onRefresh()
         {
            newsDateFill(newsIntroAdapter4, newsIntros4, lvCat4, map.get(3), true);
            lvNews_foot_more4.setText("更多");
            lvNews_foot_progress4.setVisibility(View.GONE);
         }
      });
   }

   // 显示网络连接警告标志
   private void showNetWarn()
   {
      // Called on create, on each resume and on each connectivity broadcast, so the warning bar
      // tracks the current network state; when shown it opens the system settings on tap.
      if (!app.isNetworkConnected())
      {
         tvNetSetWarn.setVisibility(View.VISIBLE);
         tvNetSetWarn.setOnClickListener(this);
      }
      else
      {
         tvNetSetWarn.setVisibility(View.GONE);
      }
   }

   /**
    * newsListView数据填充
    * 
    * @param category :填充的网络类别
    * @param isRefresh :是否直接从网络上加载
    */
   private void newsDateFill(NewsIntroAdapter adapter, ArrayList<NewsIntro> newsIntros, PullToRefreshListView lv, Category category, boolean isRefresh)
   {
      // isRefresh==true 时直接在网络上加载
      if (isRefresh)
      {
         // With isRefresh true the cache is not read here; fillDateFromNet may still show it first
         // if flag is set.
         fillDateFromNet(adapter, newsIntros, lv, category);
      }
      else
      {
         // 本地读取
         NewsIntroList oldNewsIntroList = (NewsIntroList) app.readObject("categorylsit_" + category.bordid);
         // Cache hit requires at least one item; an empty or missing cache falls through to the
         // network.
         if (oldNewsIntroList != null && oldNewsIntroList.getNewsIntroList().size() > 0)
         {
            ArrayList<NewsIntro> newsIntroList = oldNewsIntroList.getNewsIntroList();
            // The cached list is shown through a new adapter; the tab's own list and adapter are
            // left unchanged.
            lv.setAdapter(new NewsIntroAdapter(this, newsIntroList));
         }
         else
         {
            // 从网络上加载
            fillDateFromNet(adapter, newsIntros, lv, category);
         }
      }

   }

   

   // 从网络上取数据
   private void fillDateFromNet(NewsIntroAdapter adapter, ArrayList<NewsIntro> newsIntros, PullToRefreshListView lv, Category category)
   {
      // The request runs off the main thread; onPreExecute and onPostExecute run on it, so both
      // may touch the list and views.
      new AsyncTask<Category, Void, String>()
      {

         @Override
         protected String doInBackground(Category... params)
         {
            return AppNetApi.getCategoryNews(params[0]);
         }

         protected void onPreExecute()
         {
            super.onPreExecute();
            
            // Shows cached items while the request is in flight, then clears the shared flag so
            // later fills skip this step until mianPageChange sets it again.
            if (flag)
            {
               NewsIntroList oldNewsIntroList = (NewsIntroList) app.readObject("categorylsit_" + category.bordid);
               if (oldNewsIntroList != null && oldNewsIntroList.getNewsIntroList().size() > 0)
               {
                  newsIntros.addAll(oldNewsIntroList.getNewsIntroList());
                  lv.setAdapter(new NewsIntroAdapter(MainActivity.this, oldNewsIntroList.getNewsIntroList()));
               }
               // Cleared after the first task reads it, which means only one task per setting of
               // flag preloads the cache.
               flag=false;
            }

         };

         @Override
         protected void onPostExecute(String result)
         {
            System.out.println("11111  " + URLDecoder.decode(result));
            // The reply replaces the list rather than adding to it, so a refresh drops earlier
            // pages.
            newsIntros.clear();
            newsIntros.addAll(parserJsonIntro(result));
            // A non-empty reply overwrites the cache for this category; an empty one, including a
            // failed parse, restores the cached list instead so the tab is not left blank.
            if (newsIntros != null && newsIntros.size() > 0)
            {
               NewsIntroList newsIntroList = new NewsIntroList();
               newsIntroList.setNewsIntroList(newsIntros);
               app.saveObject(newsIntroList, "categorylsit_" + category.bordid);
            }
            else
            {
               // If nothing is cached either, the list stays empty.
               NewsIntroList oldNewsIntroList = (NewsIntroList) app.readObject("categorylsit_" + category.bordid);
               if (oldNewsIntroList != null)
               {
                  newsIntros.clear();
                  newsIntros.addAll(oldNewsIntroList.getNewsIntroList());
               }
            }
            // Resetting the tab's own adapter undoes any cache adapter set earlier, then the
            // refresh header is closed and the view scrolled to the top.
            lv.setAdapter(adapter);
            super.onPostExecute(result);
            // Ends the pull-to-refresh animation and shows the time of this update in the header.
            lv.onRefreshComplete("最近更新：" + new Date().toLocaleString());
            lv.setSelection(0);
         }

         @Override
         protected void onCancelled()
         {
            super.onCancelled();
         }

      }.execute(category);

   }

   /**
    * 更多加载
    */

   private void loadMoreNewsData(PullToRefreshListView lv, NewsIntroAdapter adapter, final ArrayList<NewsIntro> newsIntros, final Category category, String newsid,
         final TextView lvNews_foot_more, final ProgressBar lvNews_foot_progress)
   {
      // Fetches the page after newsid for the given category and appends it to the tab's list; the
      // footer views passed in are reset whatever the outcome.
      new AsyncTask<Category, Void, String>()
      {
         @Override
         protected String doInBackground(Category... params)
         {
            // The request is built from the captured category and newsid; the task is started with
            // no parameters.
            return AppNetApi.getCategoryNewsMore(category, newsid, false);
         }

         @Override
         protected void onPostExecute(String result)
         {
            super.onPostExecute(result);
         	System.out.println("22222  "+URLDecoder.decode(result));
            ArrayList<NewsIntro> loadMoreNewsIntros = parserJsonIntro(result);
            // An empty result, from no further items or from a parse failure, marks the footer
            // "加载完毕" and leaves the list unchanged.
            if (loadMoreNewsIntros.size() > 0)
            {
               // The whole list, old pages and new, is saved back as the category cache, so the
               // next cache read includes the loaded pages.
               newsIntros.addAll(loadMoreNewsIntros);
               NewsIntroList newsIntroList = new NewsIntroList();
               newsIntroList.setNewsIntroList(newsIntros);
               app.saveObject(newsIntroList, "categorylsit_" + category.bordid);
               adapter.notifyDataSetChanged();
               lvNews_foot_more.setText("更多");
               lvNews_foot_progress.setVisibility(View.GONE);
            }
            else
            {
               // The spinner is hidden, so the next scroll to the footer sends another request.
               lvNews_foot_more.setText("加载完毕");
               lvNews_foot_progress.setVisibility(View.GONE);
            }
         }
      }.execute();
   }

   /**
    * Parses a reply of the form {"status": bool, "list": [{id, title, intro, img}, ...]},
    * URL-decoding each field; never returns null, only an empty list when status is false or the
    * JSON is bad.
    */
   private ArrayList<NewsIntro> parserJsonIntro(String result)
   {
      ArrayList<NewsIntro> intros = new ArrayList<NewsIntro>();
      try
      {
         JSONObject obj = new JSONObject(result);
         // When status is false no items are read, and the empty list is returned.
         if (obj.getBoolean("status"))
         {
            JSONArray list = obj.getJSONArray("list");
            for (int i = 0; i < list.length(); i++)
            {
               NewsIntro intro = new NewsIntro();
               // getString throws JSONException if a field is missing; that aborts the loop, and
               // items parsed before it are still returned.
               intro.setId(URLDecoder.decode(list.getJSONObject(i).getString("id")));
               intro.setTitle(URLDecoder.decode(list.getJSONObject(i).getString("title")));
               intro.setItro(URLDecoder.decode(list.getJSONObject(i).getString("intro")));
               intro.setImg(URLDecoder.decode(list.getJSONObject(i).getString("img")));
               intros.add(intro);
            }
            return intros;
         }
      }
      catch (JSONException e)
      {
         e.printStackTrace();
      }
      return intros;
   }

   /**
    * 初始化Viewpager
    */
   private void initView()
   {
      // Viewpager/gallery初始化
      viewPager = (ViewPager) findViewById(R.id.vPager);
      // These five TextViews are the tab headers; textView1 to textView4 are also the category
      // title views set in onCreate.
      imageView = (ImageView) findViewById(R.id.cursor);
      textView1 = (TextView) findViewById(R.id.categorytext1);
      textView2 = (TextView) findViewById(R.id.categorytext2);
      textView3 = (TextView) findViewById(R.id.categorytext3);
      textView4 = (TextView) findViewById(R.id.categorytext4);
      textView5 = (TextView) findViewById(R.id.moretext);

      LayoutInflater layoutInflater = getLayoutInflater();
      view1 = layoutInflater.inflate(R.layout.newstab_1, null);
      view2 = layoutInflater.inflate(R.layout.newstab_2, null);
      view3 = layoutInflater.inflate(R.layout.newstab_3, null);
      view4 = layoutInflater.inflate(R.layout.newstab_4, null);
      view5 = layoutInflater.inflate(R.layout.newstab_5, null);

      views = new ArrayList<View>();
      views.add(view1);
      views.add(view2);
      views.add(view3);
      views.add(view4);
      views.add(view5);

      // Width of the cursor bitmap, needed to centre it under a tab.
      bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      int screenW = dm.widthPixels;// 获取分辨率宽度
      // Each tab is a fifth of the screen; the cursor is placed halfway into the space left over.
      // For a 480 px screen and a 60 px image: (480 / 5 - 60) / 2 = 18 px.
      offSet = (screenW / 5 - bmpW) / 2;// 计算偏移量
      Matrix matrix = new Matrix();
      // The cursor starts centred under the first tab; the page listener slides it from there.
      matrix.postTranslate(offSet, 0);// 设置动画初始位置
      imageView.setImageMatrix(matrix);

   }

   /***
    * gallery图片初始化
    */
   private void initSlideView()
   {
      // The gallery lives inside slideView, which becomes the first list's header.
      mgGallery = (MyGallery) slideView.findViewById(R.id.mg_img_gallery);
      // Loads the slide news list in the background and binds the gallery on the main thread when
      // it returns.
      new AsyncTask<Void, Void, String>()
      {

         @Override
         protected String doInBackground(Void... params)
         {
            return AppNetApi.getSlideNews();
         }

         protected void onPreExecute()
         {
            super.onPreExecute();

         }

         @Override
         protected void onPostExecute(String result)
         {
            super.onPostExecute(result);
            try
            {
               JSONObject json = new JSONObject(result);
               // When status is false, sNewsList stays as it was, so on first load it stays null
               // and the gallery gets no adapter.
               if (json.getBoolean("status"))
               {
                  sNewsList = new ArrayList<SlideNews>();
                  JSONArray list = json.getJSONArray("list");
                  for (int i = 0; i < list.length(); i++)
                  {
                    
                     SlideNews slideNews = new SlideNews();
                     slideNews.setNewsid(URLDecoder.decode(list.getJSONObject(i).getString("newsid")));
                     slideNews.setImgurl(URLDecoder.decode(list.getJSONObject(i).getString("imgurl")));
                     slideNews.setTitle(URLDecoder.decode(list.getJSONObject(i).getString("title")));
                   
                     sNewsList.add(slideNews);
                  }
               }

               // A list that is present but empty still gets an adapter; the handler's size check
               // then skips auto-advance.
               if (sNewsList != null)
               {
                  SlideNewsList slideNewsList = new SlideNewsList();
                  slideNewsList.setSlideNewsList(sNewsList);
                  // 更新显示
                  mgGallery.setAdapter(new SlideNewsAdapter(MainActivity.this, sNewsList));
                  // Gallery positions index sNewsList directly, as the adapter is built over that
                  // same list.
                  mgGallery.setOnItemClickListener(new OnItemClickListener()
                  {

                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                     {
                        // Each slide opens the detail screen with its title and news id.
                        SlideNews slideNews = sNewsList.get(position);
                        Intent intent = new Intent(MainActivity.this, NewsDetailActivity.class);
                        intent.putExtra("NEWS_TITLE", slideNews.getTitle());
                        intent.putExtra("NEWS_ID", slideNews.getNewsid());
                        startActivity(intent);
                     }
                  });
               }
            }
            catch (JSONException e)
            {
               e.printStackTrace();
            }

         }

      }.execute();
   }

   /**
    * 初始化切换按钮事件
    */
   private void initListener()
   {
      // Each tab header jumps to its page index and loads that page.
      textView1.setOnClickListener(new MyOnClickListener(0));
      textView2.setOnClickListener(new MyOnClickListener(1));
      textView3.setOnClickListener(new MyOnClickListener(2));
      textView4.setOnClickListener(new MyOnClickListener(3));
      textView5.setOnClickListener(new MyOnClickListener(4));

      // One page per view in views: four category tabs and the "more" page.
      viewPager.setAdapter(new MyPagerAdapter(views));
      viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
      // Selecting page 0 at start does not fire onPageSelected, so the first tab's colour is set
      // by hand on the next line.
      viewPager.setCurrentItem(0);
      textView1.setTextColor(getResources().getColor(R.color.title_choose_bg));
   }

   /**
    * 点击按钮操作
    * 
    * @param index
    */
   private void mianPageChange(final int index)
   {
      // Highlights the header for index, dims the other four, and loads the page: tabs 0 to 3 fill
      // their lists, and tab 4 rebuilds the "more" category list. When the page actually changes,
      // both the header click and onPageSelected call this for the same index.
      switch (index)
      {
      case 0:
         textView1.setTextColor(getResources().getColor(R.color.title_choose_bg));
         textView2.setTextColor(getResources().getColor(R.color.title_bg));
         textView3.setTextColor(getResources().getColor(R.color.title_bg));
         textView4.setTextColor(getResources().getColor(R.color.title_bg));
         textView5.setTextColor(getResources().getColor(R.color.title_bg));
         // While firstRefresh1 is true the tab loads from the network and shows the cache first;
         // once false it reads the cache and goes to the network only if that is empty.
         if (firstRefresh1)
         {
        	flag=true; 
            newsDateFill(newsIntroAdapter1, newsIntros1, lvCat1, map.get(index), true);
         }
         else
         {
            newsDateFill(newsIntroAdapter1, newsIntros1, lvCat1, map.get(index), false);
         }
         break;
      case 1:
         textView2.setTextColor(getResources().getColor(R.color.title_choose_bg));
         textView1.setTextColor(getResources().getColor(R.color.title_bg));
         textView3.setTextColor(getResources().getColor(R.color.title_bg));
         textView4.setTextColor(getResources().getColor(R.color.title_bg));
         textView5.setTextColor(getResources().getColor(R.color.title_bg));
         if (firstRefresh2)
         {
        	flag=true;  
            newsDateFill(newsIntroAdapter2, newsIntros2, lvCat2, map.get(index), true);
         }
         else
         {
            newsDateFill(newsIntroAdapter2, newsIntros2, lvCat2, map.get(index), false);
         }
         break;
      case 2:
         textView3.setTextColor(getResources().getColor(R.color.title_choose_bg));
         textView2.setTextColor(getResources().getColor(R.color.title_bg));
         textView1.setTextColor(getResources().getColor(R.color.title_bg));
         textView4.setTextColor(getResources().getColor(R.color.title_bg));
         textView5.setTextColor(getResources().getColor(R.color.title_bg));
         if (firstRefresh3)
         {
        	flag=true;  
            newsDateFill(newsIntroAdapter3, newsIntros3, lvCat3, map.get(index), true);
         }
         else
         {
            newsDateFill(newsIntroAdapter3, newsIntros3, lvCat3, map.get(index), false);
         }
         break;
      case 3:
         textView4.setTextColor(getResources().getColor(R.color.title_choose_bg));
         textView2.setTextColor(getResources().getColor(R.color.title_bg));
         textView3.setTextColor(getResources().getColor(R.color.title_bg));
         textView1.setTextColor(getResources().getColor(R.color.title_bg));
         textView5.setTextColor(getResources().getColor(R.color.title_bg));
         if (firstRefresh4)
         {
        	flag=true;   
            newsDateFill(newsIntroAdapter4, newsIntros4, lvCat4, map.get(index), true);
         }
         else
         {
            newsDateFill(newsIntroAdapter4, newsIntros4, lvCat4, map.get(index), false);
         }
         break;

      case 4:
         textView5.setTextColor(getResources().getColor(R.color.title_choose_bg));
         textView4.setTextColor(getResources().getColor(R.color.title_bg));
         textView2.setTextColor(getResources().getColor(R.color.title_bg));
         textView3.setTextColor(getResources().getColor(R.color.title_bg));
         textView1.setTextColor(getResources().getColor(R.color.title_bg));
         // A new adapter is built each time the "more" page is selected, so it reflects swaps made
         // through its click listener.
         lvMoreCat.setAdapter(new BaseAdapter()
         {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
               View view = View.inflate(MainActivity.this, R.layout.news_category_more_item, null);
               TextView tv = (TextView) view.findViewById(R.id.tv_category_more_text);
               // Row position p shows map key p + 4, with the Category stored as the row's tag.
               tv.setText(map.get(position + 4).bordName);
               tv.setTag(map.get(position + 4));
               return view;
            }

            @Override
            public long getItemId(int position)
            {

               return position + 4;
            }

            @Override
            public Object getItem(int position)
            {
               return map.get(position + 4);
            }

            @Override
            public int getCount()
            {

               // Keys 0 to 3 belong to the tabs; with 10 categories the page lists 6. Fewer than 4
               // would give a negative count.
               return map.size() - 4;
            }
         });
         break;
      default:
         break;
      }

   }

   /**
    * Gallery 定时线程更新
    */
   private void galleryThread()
   {

      // The auto-advance thread starts only if the network is up when the screen is created. It
      // posts a message to the handler every 3500 ms until the screen is destroyed.
      if (app.isNetworkConnected())
      {
         // The thread is started only if the network is up at creation; it never touches views
         // itself and only posts messages to the main-thread handler.
         new Thread(new Runnable()
         {

            public void run()
            {
               // Checked once per loop, so after onDestroy the thread may wait out one more sleep
               // and post one more message before it ends.
               while (!destroyed)
               {
                  SystemClock.sleep(3500);
                  // The handler on the main thread does the gallery move, since views may only
                  // change there.
                  handler.sendEmptyMessage(0);
               }
            }
         }).start();
      }
   }

   /**
    * 头标点击监听
    */
   private class MyOnClickListener implements View.OnClickListener
   {
      /**
       * The page this header opens, fixed when the listener is built.
       */
      private int index = 0;

      public MyOnClickListener(int i)
      {
         index = i;
      }

      public void onClick(View v)
      {
         // Moves the pager to the page and loads it; if the page changes, onPageSelected runs too.
         viewPager.setCurrentItem(index);
         mianPageChange(index);
      }
   }

   /**
    * 页卡切换监听
    */
   private class MyOnPageChangeListener implements OnPageChangeListener
   {
      /**
       * Distance between two tab slots: offSet on each side plus the image width. With 18 px and
       * 60 px that is 96 px, a fifth of a 480 px screen. Read once, when the listener is built, so
       * offSet and bmpW must already be set.
       */
      int one = offSet * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

      public void onPageScrollStateChanged(int state)
      {
      }

      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      public void onPageSelected(int position)
      {
         // Slides the cursor from the old slot to the new one; going from tab 0 to tab 2 with a 96
         // px slot moves it from 0 to 192 px.
         Animation animation = new TranslateAnimation(currIndex * one, position * one, 0, 0);

         // Saved as the start point for the next animation, as the cursor's real position comes
         // only from the kept animation.
         currIndex = position;

         // Without fill-after the cursor would jump back to its start once the 300 ms animation
         // ends.
         animation.setFillAfter(true);// True:图片停在动画结束位置
         animation.setDuration(300);
         imageView.startAnimation(animation);
         mianPageChange(currIndex);
      }
   }

   /**
    * 页卡适配器
    */
   private class MyPagerAdapter extends PagerAdapter
   {
      /**
       * Holds the same page views for the life of the pager; pages are added and removed but never
       * re-inflated.
       */
      private List<View> mListViews;

      public MyPagerAdapter(List<View> mListViews)
      {
         this.mListViews = mListViews;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object)
      {
         // Removes the page view when the pager drops it; instantiateItem adds the same view back
         // later.
         container.removeView(mListViews.get(position));
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position)
      {
         container.addView(mListViews.get(position));
         return mListViews.get(position);
      }

      @Override
      public int getCount()
      {
         return mListViews.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object)
      {
         // The page key returned by instantiateItem is the view itself, so identity is enough.
         return view == object;
      }
   }

   @Override
   public void onClick(View v)
   {
      // Handles the settings button and the network warning bar, both of which register this
      // activity as their listener.
      switch (v.getId())
      {
      case R.id.bt_setting_image:
         startActivity(new Intent(this, SettingActivity.class));
         break;
      case R.id.tv_net_setting_warn:
         // Opens the system settings screen so the user can turn on the network.
         startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
         break;
      default:
         break;
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // Paired with the call in onResume for the statistics library's page tracking.
      StatService.onPause(this);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Rechecks the network on each return to this screen, as broadcasts are not the only way the
      // state may change while away.
      showNetWarn();

      StatService.onResume(this);
   }

   @Override
   protected void onDestroy()
   {
      // Unregisters the receiver registered in onCreate and tells the gallery thread to end.
      super.onDestroy();
      // 注销网络广播，结束gallery线程
      unregisterReceiver(receiver);
      // Ends the gallery thread's loop on its next check.
      destroyed = true;
   }

   // 监听网络改变
   class NetworkReceiver extends BroadcastReceiver
   {
      /**
       * Runs on the main thread for each connectivity change, so it can update the warning bar
       * directly.
       */
      @Override
      public void onReceive(Context context, Intent intent)
      {
         showNetWarn();
      }
   }

   /**
    * 监听退出键
    */

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Back asks for confirmation; "确定" kills this app's process, and "取消" just closes the
      // dialog.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         // 创建退出对话框
         new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("温馨提示")
               .setMessage("交广联播将要退出，是否确定退出？")
               .setPositiveButton("确定", new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                     // "确定"按钮结束进程
                     android.os.Process.killProcess(android.os.Process.myPid());
                  }
               }).setNegativeButton("取消", null).show();
         // Consumes the key so the default back action does not close the activity while the
         // dialog is up.
         return true;
      }
      // Other keys keep their normal handling.
      return super.onKeyDown(keyCode, event);
   }

}
