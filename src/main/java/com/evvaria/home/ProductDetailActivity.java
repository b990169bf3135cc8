/*
 * Shows one product passed in the launching intent as a serialized "product" extra: an image
 * carousel with dot markers, name, writer, type, size and price, the uploader's profile, and a
 * two-tab pager of pages built from the product. xUtils GET callbacks fill the carousel and the
 * uploader profile directly. Worker threads post the like, follow and order-state replies to the
 * shared handler as messages, and the handler is also handed to the comment page and to
 * LoginManager.updateFollowStatus. The handler stores parsed values in isLike, isFollow and
 * orderState, then refreshes the follow button and the order badge after every message. Nothing is
 * set up when the extra is missing.
 */
package com.evvaria.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Image;
import com.evvaria.bean.Product;
import com.evvaria.bean.User;
import com.evvaria.bean.list.ImageList;
import com.evvaria.comment.ToCommentActivity;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.login.LoginManager;
import com.evvaria.pay.ActivityOrderConfirm;
import com.evvaria.upload.ActivityPhoto;
import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.RollViewPager;
import com.evvaria.view.pagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends StatActivity implements View.OnClickListener
{
    /**
     * Copied from the product in onCreate and sent as the productID or product_id parameter of
     * every request here.
     */
    private int productID;

    private Context mContext;

    private TextView nameTextView;

    private RelativeLayout likeBar;

    private TextView likeTv;
    /**
     * Images from the last parsed image reply; urlList holds their full resource URLs in the same
     * order.
     */
    private ArrayList<Image> imageList;

    private ImageView backBtnImage;

    private RollViewPager mViewPager;

    private LinearLayout mViewPagerLay;

    private LinearLayout dotLl;

    /**
     * One dot view per image, rebuilt by initDot and handed to each new RollViewPager together
     * with the focus and normal drawables.
     */
    private ArrayList<View> dotList;

    private TextView mInfoTextView;

    private TextView priceTextView;

    private ImageView headImg;

    private TextView usernameTv;

    private TextView timeTv;

    private TextView summaryTv;

    private ImageView toCommentBtn;

    private ImageView sexImg;

    private Button followBtn;
    
    private Button gotobuyBtn;

    /**
     * Given to the carousel and, as the "urllist" extra, to the full-screen photo screen; it stays
     * null until the first image reply is parsed.
     */
    private ArrayList<String> urlList;

    private Product product;

    /**
     * Stays null until processWriterData parses the profile, and head-image clicks are ignored
     * while it is null.
     */
    private User user;

    private TabPageIndicator indicator;

    private ViewPager pager;

    private BasePagerAdapter adapter;

    /**
     * Index 0 is the video page and index 1 the comment page; onContextItemSelected and curIndex
     * rely on this order.
     */
    private ArrayList<BasePage> pages = new ArrayList<BasePage>();

    /**
     * Starts at 1, so the comment tab is selected first and is the page onResume refreshes until
     * another tab is chosen.
     */
    private int curIndex = 1;

    private LinearLayout productDescLay;
    
    private ImageView orderStateImg;
    
    /**
     * Tab titles in the same order as pages; their length also fixes the adapter's page count at
     * 2.
     */
    String[] titles =
    { StringUtils.getString(R.string.work_video),
            StringUtils.getString(R.string.moComment) };

    /**
     * RESULT_PRODUCT_STATE carries the like, follow and order-state reply as a string in obj, and
     * RESULT_UPDATE_FOLLOW carries a follow reply.
     */
    private final static int RESULT_PRODUCT_STATE = 1;

    private final static int RESULT_UPDATE_FOLLOW = 3;

    private boolean isLike = false;

    private boolean isFollow = false;

    /**
     * Public so pages given the handler can post it; arg1 holds the list height, which is added to
     * a pixel value.
     */
    public final static int GET_PAGE_HEIGHT = 2;

    /**
     * Copied from the product. A value of 2 hides the description and buy button and makes
     * updateOrderState return early, and a value of 1 adds 140 dp to the pager height.
     */
    private int uploadType;
    /**
     * Remains -1 until a state reply sets it; updateOrderState treats -1 like an item that can be
     * bought.
     */
    int orderState = -1;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case RESULT_PRODUCT_STATE:
                String resultStr = msg.obj.toString();
                JSONObject jsonObject;
                int likeCount = 0;
                // Keys are read in order; a bad reply (a failed request gives "") leaves the icon
                // and count as they are.
                try
                {
                    jsonObject = new JSONObject(resultStr);
                    isLike = jsonObject.getBoolean("isUserLike");
                    likeCount = jsonObject.getInt("likeCount");
                    isFollow = jsonObject.getBoolean("isFollow");
                    orderState = jsonObject.getInt("orderState");
                } catch (JSONException e1)
                {
                    e1.printStackTrace();
                    // The break skips the icon and count update but still reaches the follow and
                    // order refresh after the switch.
                    break;
                }
                Drawable drawable;
                if(isLike){
                drawable = getResources().getDrawable(R.drawable.ic_action_favourite_selected);
                }else{
                    drawable = getResources().getDrawable(R.drawable.ic_action_favourite);
                }
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
                // minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                likeTv.setCompoundDrawables(drawable, null, null, null);
                likeTv.setText(""+likeCount);
                break;
            // Pager height is the list height plus 80 dp, or plus 220 dp when uploadType is 1. For
            // example, a 600 px list with uploadType 1 on a screen where 1 dp is 2 px gives 600 +
            // 440 = 1040 px.
            case GET_PAGE_HEIGHT:
                int listViewHeight = msg.arg1;
                float extraHeightDp = 80;
                if (uploadType == 1)
                {
                    extraHeightDp += 140;
                }
                int otherHeight = CommonUtil.dip2px(ProductDetailActivity.this,
                        extraHeightDp);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        listViewHeight + otherHeight);
                pager.setLayoutParams(param);
                break;
            case RESULT_UPDATE_FOLLOW:
                String followResult = msg.obj.toString();
                JSONObject resultObject;
                try
                {
                    // A reply that fails to parse keeps the previous isFollow.
                    resultObject = new JSONObject(followResult);
                    isFollow = resultObject.getBoolean("isFollow");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            // Runs after every message, including GET_PAGE_HEIGHT and failed parses, so the button
            // and badge are redrawn from the stored fields.
            updateFollowState();
            updateOrderState();
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_detail);
        mContext = this;
        PhotoManager.getInstance().clearModel();
        Intent intent = getIntent();
        if (intent != null)
        {
            // getSerializableExtra gives null when the extra is absent, which leaves product null
            // and the screen without data or listeners.
            product = (Product) getIntent().getSerializableExtra("product");
        }
        if (product != null)
        {
            productID = product.getId();
            uploadType = product.getUploadType();
            backBtnImage = (ImageView) findViewById(R.id.back_btn_image);
            backBtnImage.setOnClickListener(this);
            gotobuyBtn = (Button) findViewById(R.id.go_to_buy_btn);
            gotobuyBtn.setOnClickListener(this);
            followBtn = (Button) findViewById(R.id.follow_btn);
            followBtn.setOnClickListener(this);
            likeTv = (TextView) findViewById(R.id.tv_like_count);
            likeBar = (RelativeLayout) findViewById(R.id.like_bar);
            likeBar.setOnClickListener(this);
            toCommentBtn = (ImageView) findViewById(R.id.comment_btn_image);
            toCommentBtn.setOnClickListener(this);
            productDescLay = (LinearLayout) findViewById(R.id.product_desc_lay);
            orderStateImg = (ImageView) findViewById(R.id.order_state_img);
            // These steps read product and productID, so they run after both are copied.
            // checkState comes last so that its reply finds followBtn, gotobuyBtn and
            // orderStateImg already bound.
            initIndicator();
            initImageViewPager();
            initData();
            initUserInfo();
            // Counts a view on a background thread, and the reply is discarded.
            doStat("view_count");
            // upload type 2: handwriting, not for sale
            if(uploadType == 2){
                productDescLay.setVisibility(View.GONE);
                gotobuyBtn.setVisibility(View.GONE);
            }
            checkState();
        }
    }

    @Override
    protected void onResume()
    {
        // Without a product nothing was set up, so there is nothing to refresh.
        if (product != null)
        {
            // Each time the screen returns to the front, this refreshes the selected tab's page
            // and asks again for the like, follow and order state.
            pages.get(curIndex).refresh();
            checkState();
        }
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        ((CommentPage) pages.get(1)).onItemSelected(item);
        return super.onContextItemSelected(item);
    }

    private void initIndicator()
    {
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        // Clearing first keeps the list at exactly two pages.
        pages.clear();
        pages.add(new VideoPage(mContext, product));
        pages.add(new CommentPage(mContext, product, handler));
        adapter = new BasePagerAdapter(mContext, pages);
        pager.removeAllViews();
        pager.setAdapter(adapter);
        // Pages load lazily: a page whose isLoadSuccess is false loads when it is selected, and
        // curIndex follows the selection for onResume.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int index)
            {
                BasePage page = pages.get(index);
                if (!page.isLoadSuccess)
                {
                    page.initData();
                }
                curIndex = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        // The video page loads at once; the other page loads through the listener when it is
        // selected.
        pages.get(0).initData();
        indicator.setViewPager(pager);
        indicator.setCurrentItem(curIndex);
    }

    

    private void checkState()
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // followUserID is the uploader, so the reply's isFollow tells whether the current
                // user follows them.
                String[] params =
                { "productID", "userID", "followUserID" };
                String[] values = new String[3];
                values[0] = productID + "";
                values[1] = "" + LoginManager.getInstance().getUser().getId();
                values[2] = "" + product.getUserID();

                String returnConnection = HttpUtil.doPost(params, values,
                        "http://203.0.113.1/main", ServerConfig.REQUEST_LIKE_COUNT);
                Message message = Message.obtain();
                message.obj = returnConnection;
                message.what = RESULT_PRODUCT_STATE;
                // Every reply, failed or not, goes to the handler as RESULT_PRODUCT_STATE.
                handler.sendMessage(message);
            }
        }).start();
    }

    private void initUserInfo()
    {
        headImg = (ImageView) findViewById(R.id.user_head_img);
        headImg.setOnClickListener(this);
        usernameTv = (TextView) findViewById(R.id.user_name_tv);
        sexImg = (ImageView) findViewById(R.id.sex_iv_img);
        summaryTv = (TextView) findViewById(R.id.summary_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        String timeStr = StringUtils.getStandardDate(product.getUploadTime());
        timeTv.setText(timeStr);
        summaryTv.setText(product.getProductInfo());
        // Only an exactly empty string hides the summary; whitespace alone still shows it.
        if (product.getProductInfo().equals(""))
        {
            summaryTv.setVisibility(View.GONE);
        }

        // Builds a GET query with reqType=13 and the uploader's userID, and the reply goes to
        // processWriterData.
        String url = "http://203.0.113.1/main" + "?reqType=13" + "&userID="
                + product.getUserID();
        getWriterData(url);
    }

    private void getWriterData(String loadUrl)
    {
        // Failures are ignored, so the name, sex icon and head image keep their layout defaults.
        HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> info)
                    {
                        String result = info.result;
                        processWriterData(result);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {

                    }
                });
    }

    /**
     * The reply must be a JSON object whose "user" value is the profile JSON. A JSONException
     * returns before any view is touched, but a ParseException from JsonHelper falls through and
     * shows a partly filled user.
     */
    private void processWriterData(String result)
    {
        try
        {
            JSONObject object = new JSONObject(result);
            String userStr = object.getString("user");
            user = new User();
            JsonHelper.toJavaBean(user, userStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        usernameTv.setText(user.getNickname());
        // Sex 1 shows the male icon, and every other value, including 0, shows the female icon.
        if (user.getSex() == 1)
        {
            sexImg.setImageResource(R.drawable.ic_male);
        } else
        {
            sexImg.setImageResource(R.drawable.ic_female);
        }
        String headUrl = StringUtils.getString(user.getHeadUrl());
        UIUtils.displayImage(headImg, headUrl, 3);
    }

    private void initImageViewPager()
    {
        mViewPagerLay = (LinearLayout) findViewById(R.id.top_images_viewpager);
        dotLl = (LinearLayout) findViewById(R.id.dots_ll);
        nameTextView = (TextView) findViewById(R.id.name_TextView);
        mInfoTextView = (TextView) findViewById(R.id.info_TextView);
        priceTextView = (TextView) findViewById(R.id.price_TextView);
        if (product != null)
        {
            String name = product.getProductName();
            nameTextView.setText(name);
            
            // For example, type 2 and a size of 40 by 60 give "writer label:name", then "type
            // label:" with the name for type 2, then "size label:40 X 60", joined by full-width
            // spaces.
            String info = getResources().getString(R.string.writter)
                    + ":" + product.getWriterName();
            info += "　"+getResources().getString(R.string.type) + ":"+ProductManager.getTypeName(product.getType());
            info += "　"+getResources().getString(R.string.product_size) + ":" + product.getWidth()
                    + " X " + product.getHeight();
            mInfoTextView.setText(info);
            priceTextView.setText("¥" + product.getPrice());
        }
    }

    private void initData()
    {
        // The image reply is parsed by processImageData when the xUtils callback succeeds, and
        // failures leave the carousel unchanged.
        String loadUrl = "http://203.0.113.1/main" + "?reqType="
                + ServerConfig.REQUEST_PRODUCT_IMAGE + "&productID="
                + productID;
        getImageData(loadUrl, true);
    }

    private void getImageData(String loadUrl, boolean isRefresh)
    {
        HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> info)
                    {
                        String result = info.result;
                        processImageData(result);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {

                    }
                });
    }

    /**
     * On a Gson failure or an empty reply it returns before touching the carousel, so an earlier
     * carousel stays.
     */
    public void processImageData(String result)
    {
        ImageList list;
        try
        {
            Gson gson = new Gson();
            list = gson.fromJson(result, ImageList.class);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        if (list == null || list.imageList == null)
            return;
        imageList = list.imageList;
        // A fresh list is built for each reply, so URLs do not pile up across refreshes; each URL
        // is made from the matching image's imgPath.
        urlList = new ArrayList<String>();
        for (Image image : imageList)
        {
            urlList.add("http://203.0.113.1/res?f=" + image.imgPath);
        }
        // Dots are built before the carousel because RollViewPager takes the dot list in its
        // constructor; an empty image list gives no dots.
        initDot(imageList.size());
        mViewPager = new RollViewPager(mContext, dotList, R.drawable.dot_focus,
                R.drawable.dot_normal, new RollViewPager.OnPagerClickCallback()
                {
                    @Override
                    public void onPagerClick(int position)
                    {
                        handleImageItem(position);
                    }
                });
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mViewPager.setUriList(urlList);
        mViewPager.startRoll();
        // Removing the old views replaces an earlier carousel rather than stacking a second one
        // below it.
        mViewPagerLay.removeAllViews();
        mViewPagerLay.addView(mViewPager);
    }

    private void handleImageItem(int position)
    {
        // Opens the photo screen with the product id, the tapped index and the whole URL list.
        Intent intent = new Intent(this, ActivityPhoto.class);
        intent.putExtra("showID", product.getId());
        intent.putExtra("index", position);
        intent.putExtra("urllist", urlList);
        startActivity(intent);
    }

    private void initDot(int size)
    {
        dotList = new ArrayList<View>();
        dotLl.removeAllViews();
        for (int i = 0; i < size; i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CommonUtil.dip2px(mContext, 6),
                    CommonUtil.dip2px(mContext, 6));
            // The margins are 5 raw pixels on each side, while the dot size is 6 dp converted to
            // pixels.
            params.setMargins(5, 0, 5, 0);
            View dot = new View(mContext);
            // Only the first dot starts with the focus drawable.
            if (i == 0)
            {
                dot.setBackgroundResource(R.drawable.dot_focus);
            }
            else
            {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
            dot.setLayoutParams(params);
            dotLl.addView(dot);
            dotList.add(dot);
        }
    }

    private void updateLikeCount()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String[] params =
                { "productID", "userID", "isLike" };
                String[] values = new String[3];
                values[0] = productID + "";
                values[1] = "" + LoginManager.getInstance().getUser().getId();
                // Sends the opposite of the current state: 0 when liked and 1 otherwise. The reply
                // is parsed like checkState's, so the icon and count come from the server.
                values[2] = (isLike) ? 0 + "" : 1 + "";
                String returnConnection = HttpUtil.doPost(params, values,
                        "http://203.0.113.1/main", ServerConfig.REQUEST_UPDATE_LIKE);
                Message message = Message.obtain();
                message.obj = returnConnection;
                message.what = RESULT_PRODUCT_STATE;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.back_btn_image:
            finish();
            break;
        case R.id.user_head_img:
            // The uploader's profile has not come (yet).
            if (user == null)
                break;
            Intent intent = new Intent(ProductDetailActivity.this,
                    ActivityUserInfo.class);
            intent.putExtra("userID", user.getId() + "");
            startActivity(intent);
            break;
        case R.id.follow_btn:
        	LoginManager.updateFollowStatus(this, handler, RESULT_UPDATE_FOLLOW, product.getUserID(), isFollow);
            break;
        case R.id.comment_btn_image:
            // checkLogin gates commenting, liking and buying; follow and head-image clicks are not
            // checked here.
            if (LoginManager.getInstance().checkLogin(mContext))
            {
                Intent mIntent = new Intent(mContext, ToCommentActivity.class);
                mIntent.putExtra("product", product);
                mContext.startActivity(mIntent);
            }
            break;
        case R.id.like_bar:
            if (LoginManager.getInstance().checkLogin(mContext))
            {
                updateLikeCount();
            }
            break;
		case R.id.go_to_buy_btn:
			if (LoginManager.getInstance().checkLogin(this))
			{
				Intent buyIntent = new Intent(this, ActivityOrderConfirm.class);
				buyIntent.putExtra("product", product);
				startActivity(buyIntent);
			}
			break; 
        default:
            break;
        }
    }

    private void doStat(final String column)
    {
        // The stat request is sent from its own thread, and its reply is discarded.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                doPost(column);
            }
        }).start();
    }

    /**
     * Serves the pages' prebuilt content views. Each view is its own page key, and
     * isViewFromObject compares keys by identity.
     */
    class BasePagerAdapter extends PagerAdapter
    {
        private ArrayList<BasePage> pages;

        public BasePagerAdapter(Context context, ArrayList<BasePage> pages)
        {
            this.pages = pages;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            // getCount uses titles.length rather than pages.size(), so positions are checked
            // against the page list before removal.
            if (position < pages.size())
            {
                ((ViewPager) container).removeView(pages.get(position).getContentView());
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The modulo keeps any position inside titles.
            return titles[position % titles.length];
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(pages.get(position).getContentView(),
                    0);
            return pages.get(position).getContentView();
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg1 == arg0;
        }
    }

    private void updateFollowState()
    {
        if (isFollow)
        {
            followBtn.setText(StringUtils.getString(R.string.cancel_follow));
        }
        else
        {
            followBtn.setText(StringUtils.getString(R.string.follow));
        }
    }
    
    private void updateOrderState(){
    	// Handwriting uploads (type 2) return here, so the buy button hidden in onCreate stays
    	// hidden.
    	if(uploadType == 2){
    		return;
    	}
    	// Values -1 and 5 show the buy button with no badge, 0 to 2 show the auction badge, and 3
    	// or 4 show the sold badge. Both badges hide the buy button, and any other value leaves
    	// the views as they are.
    	if(orderState == -1 || orderState == 5){
    		orderStateImg.setVisibility(View.GONE);
    		gotobuyBtn.setVisibility(View.VISIBLE);
    	}else if(orderState == 0 || orderState == 1 || orderState == 2){
    		orderStateImg.setVisibility(View.VISIBLE);
    		orderStateImg.setImageResource(R.drawable.ic_to_auction);
    		gotobuyBtn.setVisibility(View.GONE);
    	}
    	else if(orderState == 3 || orderState == 4){
    		orderStateImg.setVisibility(View.VISIBLE);
    		orderStateImg.setImageResource(R.drawable.ic_to_sold);
    		gotobuyBtn.setVisibility(View.GONE);
    	}
    }

    /**
     * Posts product_id and the column name to the stat request. The call blocks until the server
     * replies, so doStat runs it on a worker thread.
     */
    private void doPost(final String column)
    {
        String[] params =
        { "product_id", "column" };

        String[] values = new String[2];
        values[0] = productID + "";
        values[1] = column;
        HttpUtil.doPost(params, values, "http://203.0.113.1/main", ServerConfig.REQUEST_PRODUCT_STAT);
    }
}
