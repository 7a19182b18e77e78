/*
 * Home screen that shows game categories in a two-column list laid over a tall two-image
 * background and four floating pictures, and ties list scrolling to both. initView sizes
 * everything from the screen size and from the content height the adapter reports. The first time
 * the window gains focus, the laid-out views are measured, the background is parked at its bottom
 * and a scroll listener turns list progress into a background offset and floating-picture
 * positions. Background music starts on resume and stops on pause unless
 * QzmApplication.isSwitchingScreen marks an in-app move, and two back presses within two seconds
 * end the process.
 */
package com.garvelix.qzm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvelix.qzm.QzmApplication;
import com.garvelix.qzm.R;
import com.garvelix.qzm.adapter.HomeAdapter;
import com.garvelix.qzm.server.BGMService;
import com.garvelix.qzm.utils.SharedPreferencesManage;
import com.garvelix.qzm.utils.Util;
import com.garvelix.qzm.widgets.DarkenImageOnTouchListener;
import com.garvelix.qzm.widgets.SetPopupwindow;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import qiu.niorgai.StatusBarCompat;

public class HomePageActivity extends BaseActivity1 {

    /*Rc：游戏项list*/
    /*下拉列表顶部占总宽的比例*/
    private final float Rc_Padding_Top = 0.0833f;

    private HomeAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private LRecyclerView rcList;//游戏列表
    /**
     * Index 0 drives every width and horizontal size below, and index 1 only the vertical
     * placement of the floating pictures.
     */
    private int[] mWH;//屏幕宽高
    /**
     * Includes the list's top padding, so it matches what the list really scrolls through; set in
     * initView and read on first focus.
     */
    private int mListContentH;//列表内容总高
    private int mRcMaxScrollDistance;//列表最大滚动距离

    /*Bg：背景*/
    /*图片宽/图片高*/
    private final float Bg_Ratio = 0.443f;

    private ScrollView mScrollView;
    private ImageView mBg1, mBg2;//背景1，2
    private int mBgMaxScrollDistance;//最大滚动距离

    private SetPopupwindow mSetPopupwindow;
    /**
     * Lets onWindowFocusChanged measure and install the scroll listener only on the first gained
     * focus, not on every return to this screen.
     */
    private boolean isStart = true;
    private int mFloatingDistance;
    private ImageView[] mFloatingArray;
    /**
     * Time of the last back press that did not exit; starting at 0 means the first press always
     * just records the time, since now minus 0 is far above 2000 ms.
     */
    private long exitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        // Must be filled before initView, because every size computed there reads it.
        mWH = Util.screenWH(this);

        initView();
    }

    private void initView() {

        /*title*/
        int titleH = Util.dip2px(this, 60);
        View titleLayout = findViewById(R.id.title_layout);
        ViewGroup.LayoutParams titleLayoutParam = titleLayout.getLayoutParams();
        // Final because the settings click listener captures it to pad the popup the same way as
        // the title.
        final int statusBarH = Util.getStatusBarHeight(this);
        // On KitKat and later with a known status bar height, the title grows by that height and
        // pads its content down, so its 60dp area stays clear of the translucent status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (statusBarH > 0){
                titleH += statusBarH;
                titleLayout.setPadding(0, statusBarH, 0, 0);
                StatusBarCompat.translucentStatusBar(this, false);
            }
        }
        titleLayoutParam.height = titleH;
        titleLayout.setLayoutParams(titleLayoutParam);


        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setText("巧之木");

        ImageView set = (ImageView) findViewById(R.id.iv_bar_setting);
        set.setOnTouchListener(new DarkenImageOnTouchListener());
        set.setVisibility(View.VISIBLE);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((QzmApplication)getApplication()).playButtonVoice();

                // The popup is built once on first tap and reused afterwards.
                if (mSetPopupwindow == null){
                    mSetPopupwindow = new SetPopupwindow(HomePageActivity.this);
                    mSetPopupwindow.setPopWindowPadding(0, statusBarH, 0, 0);
                    mSetPopupwindow.setCall(new HomeSettingCall());
                }

                // Anchored to the first child of the content frame, the activity's root layout.
                mSetPopupwindow.showAtLocation(((ViewGroup) HomePageActivity.this.findViewById(android.R.id.content)).getChildAt(0),
                        Gravity.BOTTOM, 0, 0);
            }
        });


        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mBg1 = (ImageView) findViewById(R.id.iv_bg1);
        mBg2 = (ImageView) findViewById(R.id.iv_bg2);
        rcList = (LRecyclerView) findViewById(R.id.rc_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rcList.setLayoutManager(gridLayoutManager);
        /*不允许下拉刷新*/
        rcList.setPullRefreshEnabled(false);


        // Example: on a 1080-pixel-wide screen the top padding is (int)(1080 × 0.0833) = 89
        // pixels.
        rcList.setPadding(0, (int)(mWH[0] * Rc_Padding_Top), 0, 0);

        mAdapter = new HomeAdapter(this);
        /*初始化数据，并返回实际列表内容总高*/
        int listH = mAdapter.initData(mWH);
        // The adapter's height covers items only, so the padding is added; onWindowFocusChanged
        // later subtracts the list's view height from this total to get its scroll range.
        mListContentH = listH + rcList.getPaddingTop();

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(this, mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);


        ViewGroup.LayoutParams pa = mBg1.getLayoutParams();
        // Each background is screen width divided by 0.443 tall, e.g. 1080 / 0.443 ≈ 2437 pixels;
        // the two stacked heights set how far the background can scroll.
        pa.height = (int)(mWH[0]/Bg_Ratio);
        mBg1.setLayoutParams(pa);
        mBg1.setBackgroundResource(R.drawable.home_bg1);

        pa = mBg2.getLayoutParams();
        pa.height = (int)(mWH[0]/Bg_Ratio);
        mBg2.setLayoutParams(pa);
        mBg2.setBackgroundResource(R.drawable.home_bg2);




        // Order pairs with the viewInfo rows below: entry 0 takes row 0, and so on.
        mFloatingArray = new ImageView[]{
                (ImageView) findViewById(R.id.iv_floating4),
                (ImageView) findViewById(R.id.iv_floating3),
                (ImageView) findViewById(R.id.iv_floating2),
                (ImageView) findViewById(R.id.iv_floating1),
        };
        /*三个数为 position.y(相对于屏幕高)、width(相对于屏幕宽)、bmp.w/bmp.h*/
        float[][] viewInfo = {
                {0.55f, 0.3466f, 1.04f},
                {0.40f, 0.3440f, 0.9847f},
                {0.25f, 0.2373f, 0.6768f},
                {0.10f, 0.2826f, 0.887f},
        };

        mFloatingDistance = Util.dip2px(this, 10);//浮动图片移出屏幕时与屏幕边缘的距离
        // Top is a fraction of screen height, width a fraction of screen width, height the width
        // divided by the aspect ratio; on a 1080×1920 screen row 0 gives top 1056, width 374 and
        // height 359.
        for (int i = 0; i < mFloatingArray.length; i++){
            RelativeLayout.LayoutParams relPa = (RelativeLayout.LayoutParams)mFloatingArray[i].getLayoutParams();
            relPa.topMargin = (int)(mWH[1]*viewInfo[i][0]);
            relPa.width = (int)(mWH[0]*viewInfo[i][1]);
            relPa.height = (int)(relPa.width/viewInfo[i][2]);

            // Even indices start just past the right edge and odd ones just past the left edge,
            // mFloatingDistance away, so all four stay hidden until SunAndBalloon slides one in.
            if (i%2 == 0){
                relPa.leftMargin = mWH[0] + mFloatingDistance;
            }else{
                relPa.leftMargin = -(relPa.width + mFloatingDistance);
            }

            mFloatingArray[i].setLayoutParams(relPa);
        }

        /**点击列表进入相应游戏列表*/
        mLRecyclerViewAdapter.setOnItemClickListener( new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                ((QzmApplication)getApplication()).playButtonVoice();

                // Set before leaving so this activity's onPause keeps the music playing; onResume
                // clears it again on return.
                QzmApplication.isSwitchingScreen = true;
                // The click position is used directly as an index into the adapter's data list.
                HomeAdapter.HomeItemData homeItemData = mAdapter.getDataList().get(position);
                Intent intent = new Intent(HomePageActivity.this, GameListActivity.class);
                /*传递游戏类型*/
                intent.putExtra("game_type", homeItemData.type);
                intent.putExtra("game_type_name", homeItemData.title);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // View heights are only valid after layout, so measuring waits for focus.
        if (hasFocus && isStart){
            isStart = false;

            /*两个mBg高度之和 - mScrollView高度就是scrollview最大可滚动度*/
            mBgMaxScrollDistance = (mBg1.getHeight() + mBg2.getHeight()) - mScrollView.getHeight();
            /*list内容高 - list view高度就是list最大可滚动度*/
            mRcMaxScrollDistance = mListContentH - rcList.getHeight();

            // Background starts scrolled to its bottom; if either the list or the background
            // cannot scroll, no listener is set and the background and floating pictures stay
            // still, which also keeps the divisor below above zero.
            if (mRcMaxScrollDistance > 0 && mBgMaxScrollDistance > 0){

                /*列表滑动函数事件*/
                mScrollView.scrollTo(0, mBgMaxScrollDistance);
                rcList.setLScrollListener(new LRecyclerView.LScrollListener() {
                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onScrollUp() {
                    }

                    @Override
                    public void onScrollDown() {
                    }

                    @Override
                    public void onBottom() {

                    }

                    @Override
                    public void onScrolled(int distanceX, int distanceY) {

                        // Treats distanceY as the list's scroll offset, giving 0 at the top and 1
                        // at the end. Example: with a list range of 2000, a background range of
                        // 1200 and distanceY 500, ratio is 0.25 and the background scrolls to 1200
                        // − 300 = 900, climbing toward its top as the list moves down.
                        float ratio = distanceY * 1.0F / mRcMaxScrollDistance;
                        mScrollView.scrollTo(0, mBgMaxScrollDistance - (int)(mBgMaxScrollDistance * ratio));

                        SunAndBalloon(ratio);
                    }
                });
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Music resumes only when enabled in preferences and this is not a return from an in-app
        // move that left it playing; the flag is then cleared for the next pause.
        if (SharedPreferencesManage.getInstance(this).getMusicState() && !QzmApplication.isSwitchingScreen)
            Util.setBGM(this, true);

        QzmApplication.isSwitchingScreen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Skipping the stop during an in-app move keeps the music going into the next screen.
        if (SharedPreferencesManage.getInstance(this).getMusicState() && !QzmApplication.isSwitchingScreen)
            Util.setBGM(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first press only records the time and is consumed. A second within 2000 ms stops the
        // music and its service, finishes and ends the process; presses at 0 and 1500 ms exit, at
        // 0 and 2500 ms the second only rearms the timer.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if((System.currentTimeMillis()-exitTime) > 2000){
                exitTime = System.currentTimeMillis();
            } else {
                //退出程序
                Util.setBGM(this, false);
                stopService(new Intent(this, BGMService.class));
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Splits ratio into 0.2-wide bands from 0.1 to 0.9, one per picture, sliding that picture
     * across while the others return to their off-screen start. Travel is screen width plus
     * picture width plus twice mFloatingDistance, exactly the gap between the two off-screen
     * spots.
     */
    private void SunAndBalloon(float ratio){

        if (ratio <= 0.1F){
            setFloating(-1);
        }else if (ratio <= 0.3f){
            // Even indices move left (negative divisor), odd ones right; with width 1080, picture
            // 374, mFloatingDistance 30 and ratio 0.2, (1080 + 374 + 60) × 0.1 / −0.2 = −757,
            // halfway across.
            mFloatingArray[0].setTranslationX((mWH[0] + (mFloatingArray[0].getWidth() + mFloatingDistance * 2))*(ratio - 0.1F)/-0.2F);
            setFloating(0);
        }else if (ratio <= 0.5f){
            mFloatingArray[1].setTranslationX((mWH[0] + (mFloatingArray[1].getWidth() + mFloatingDistance * 2))*(ratio - 0.3F)/0.2F);
            setFloating(1);
        }else if (ratio <= 0.7f){
            mFloatingArray[2].setTranslationX((mWH[0] + (mFloatingArray[2].getWidth() + mFloatingDistance * 2))*(ratio - 0.5F)/-0.2F);
            setFloating(2);
        }else if (ratio <= 0.9f){
            mFloatingArray[3].setTranslationX((mWH[0] + (mFloatingArray[3].getWidth() + mFloatingDistance * 2))*(ratio - 0.7F)/0.2F);
            setFloating(3);
        }else{
            setFloating(-1);
        }

    }

    /**
     * Puts every picture except selected back at translation 0; −1 resets all four.
     */
    private void setFloating(int selected){
        for (int i = 0; i < mFloatingArray.length; i++){
            if (i != selected)
                mFloatingArray[i].setTranslationX(0);
        }
    }



    /**
     * Receives the settings popup's actions.
     */
    class HomeSettingCall implements SetPopupwindow.SettingCall{

        @Override
        public void login() {
            // Opens the login screen, closes this one and stops the music service.
            Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            stopService(new Intent(HomePageActivity.this, BGMService.class));
        }

        @Override
        public void skipLink(String url) {

            // Hands the URL to whatever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(it);
        }

        @Override
        public void musicState(boolean is) {
            // Turns the music on or off at once from the popup's switch.
            Util.setBGM(HomePageActivity.this, is);
        }

    }
}
