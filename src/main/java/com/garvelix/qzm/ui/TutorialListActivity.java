/*
 * Shows a vertical list of tutorial images whose URLs arrive as a string list under
 * "game_image_list" inside a bundle stored under the same intent key. Each URL is wrapped in an
 * ImgInfoData and passed to a TutorialListAdapter sized to the screen width, inside an
 * LRecyclerView with pull-to-refresh off. onResume and onPause switch background music on and off
 * unless QzmApplication.isSwitchingScreen was set, which the back button does before finishing.
 */
package com.garvelix.qzm.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelix.qzm.QzmApplication;
import com.garvelix.qzm.R;
import com.garvelix.qzm.adapter.TutorialListAdapter;
import com.garvelix.qzm.utils.SharedPreferencesManage;
import com.garvelix.qzm.utils.Util;
import com.garvelix.qzm.widgets.DarkenImageOnTouchListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class TutorialListActivity extends BaseActivity1 {
    private ImageView ivBack;
    private LRecyclerView rcList;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TutorialListAdapter mAdapter;
    /**
     * Holds one image URL, set at construction; H stays 0 in this file.
     */
    public class ImgInfoData{
        public String url;
        public int H;
        public ImgInfoData(String url){
            this.url=url;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_list);
        // initView must run before the intent is read because it creates mAdapter; a missing
        // intent, bundle or list leaves the adapter without data.
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle=intent.getBundleExtra("game_image_list");
            if(bundle!=null) {
                ArrayList<String> list = bundle.getStringArrayList("game_image_list");
                if (list != null) {
                    ArrayList<ImgInfoData> dataList=new ArrayList<>();
                    for(int i=0;i<list.size();i++){
                        dataList.add(new ImgInfoData(list.get(i)));
                    }
                    mAdapter.setDataList(dataList);
                }
            }
        }
    }
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnTouchListener(new DarkenImageOnTouchListener());
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QzmApplication) getApplication()).playButtonVoice();
                // Set before finish so this screen's onPause leaves the music running.
                QzmApplication.isSwitchingScreen=true;
                finish();
            }
        });
        // Pushes the back button down by the status bar height plus 10 dp on KitKat and later,
        // where the bar is coloured; on older versions only the 10 dp margin applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int statusBarHeight = Util.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
                layoutParams.topMargin = statusBarHeight + Util.dip2px(this, 10);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorTitle));
                StatusBarCompat.translucentStatusBar(this, false);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
            layoutParams.topMargin = Util.dip2px(this, 10);
        }
        rcList=(LRecyclerView)findViewById(R.id.rc_list);
        rcList.setLayoutManager(new LinearLayoutManager(this));
        // Util.screenWH(this)[0] is handed to the adapter as its width.
        mAdapter=new TutorialListAdapter(this,Util.screenWH(this)[0]);
        mLRecyclerViewAdapter=new LRecyclerViewAdapter(this,mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        rcList.setPullRefreshEnabled(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Music starts only when the saved music state is on and the flag is clear; the flag is
        // then reset so the next resume behaves normally.
        if(SharedPreferencesManage.getInstance(this).getMusicState()&&!QzmApplication.isSwitchingScreen){
            Util.setBGM(TutorialListActivity.this,true);
        }
        QzmApplication.isSwitchingScreen=false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(SharedPreferencesManage.getInstance(this).getMusicState()&&!QzmApplication.isSwitchingScreen){
            Util.setBGM(TutorialListActivity.this,false);
        }
    }
}
