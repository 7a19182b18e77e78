/*
 * Shows one category's games in a two-column grid. onCreate reads the title and the category from
 * the starting Intent. initView wires the back button, the status-bar spacing and the grid
 * adapter, and loadGames fills the adapter from Http's game list. Tapping a game passes its
 * imgList to TutorialListActivity inside a Bundle. The shared QzmApplication.isSwitchingScreen
 * flag is set before moving between the app's own screens, so onPause here leaves the background
 * music playing on those moves.
 */
package com.garvelix.qzm.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelix.qzm.QzmApplication;
import com.garvelix.qzm.R;
import com.garvelix.qzm.adapter.GameListAdapter;
import com.garvelix.qzm.analysis.Base2Res;
import com.garvelix.qzm.analysis.GameInfoData;
import com.garvelix.qzm.server.Http;
import com.garvelix.qzm.utils.SharedPreferencesManage;
import com.garvelix.qzm.utils.Util;
import com.garvelix.qzm.widgets.DarkenImageOnTouchListener;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

import qiu.niorgai.StatusBarCompat;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The games of one category, two columns; a game opens its tutorial pictures.
 */
public class GameListActivity extends BaseActivity1 {
    private ImageView ivBack;
    private LRecyclerView rcList;
    /**
     * mAdapter holds the rows, and this wrapper adapts it for LRecyclerView, which is why the
     * click listener is set on the wrapper.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private GameListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        initView();
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.tv_title);
        // A missing extra leaves the title empty, since TextView shows null as no text.
        title.setText(intent.getStringExtra("game_type_name"));
        loadGames(intent.getStringExtra("game_type"));
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnTouchListener(new DarkenImageOnTouchListener());
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QzmApplication) getApplication()).playButtonVoice();
                // Set before finish so onPause here doesn't pause the music while another of the
                // app's screens comes up.
                QzmApplication.isSwitchingScreen = true;
                finish();
            }
        });
        // Only when a status-bar height is found: the back button moves below the bar by that
        // height plus 10dp, for example 72px + 30px = 102px at density 3, and the bar is tinted
        // the title color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int statusBarHeight = Util.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                // The cast holds only while iv_back sits in a RelativeLayout in
                // activity_game_list.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
                layoutParams.topMargin = statusBarHeight + Util.dip2px(this, 10);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorTitle));
                StatusBarCompat.translucentStatusBar(this, false);
            }
        }
        rcList = (LRecyclerView) findViewById(R.id.rc_list);
        rcList.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new GameListAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(this, mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh is off; the list is loaded once, from onCreate.
        rcList.setPullRefreshEnabled(false);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((QzmApplication) getApplication()).playButtonVoice();
                QzmApplication.isSwitchingScreen = true;
                Bundle bundle = new Bundle();
                // position comes from the wrapper and indexes mAdapter's data list. The image list
                // is wrapped in a Bundle stored under the same key as the extra.
                bundle.putStringArrayList("game_image_list", mAdapter.getDataList().get(position).imgList);
                Intent intent = new Intent(GameListActivity.this, TutorialListActivity.class);
                intent.putExtra("game_image_list", bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void loadGames(String gameType) {
        Http.getInstance().getGameList(gameType, new Callback<Base2Res<List<GameInfoData>>>() {
            @Override
            public void onResponse(Call<Base2Res<List<GameInfoData>>> call, Response<Base2Res<List<GameInfoData>>> response) {
                Base2Res<List<GameInfoData>> res = response.body();
                // An answer with no body, with success false, or with no data leaves the grid as
                // it was, and the user sees nothing.
                if (res != null && res.success && res.data != null) {
                    mAdapter.setDataList(res.data);
                }
            }

            @Override
            public void onFailure(Call<Base2Res<List<GameInfoData>>> call, Throwable t) {
                // Its result is ignored: without a network the user gets the net_error toast, and
                // with one nothing is shown.
                Util.isNetAvailable(GameListActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The music restarts only if the user left it on and this resume doesn't end a move
        // between the app's own screens, as when the user comes back to the app from elsewhere.
        if (SharedPreferencesManage.getInstance(this).getMusicState() && !QzmApplication.isSwitchingScreen) {
            Util.setBGM(GameListActivity.this, true);
        }
        // Cleared on every resume, so the next pause that isn't a screen switch pauses the music
        // again.
        QzmApplication.isSwitchingScreen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the app pauses the music. The back button and the game taps set
        // isSwitchingScreen first, so the music keeps playing on those moves.
        if (SharedPreferencesManage.getInstance(this).getMusicState() && !QzmApplication.isSwitchingScreen) {
            Util.setBGM(GameListActivity.this, false);
        }
    }
}
