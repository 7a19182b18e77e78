/*
 * Shows game entries as a two-column grid of images, each loaded from the entry's imgUrl. The
 * constructor works out one item width from the screen width, and every holder applies that width
 * with a fixed aspect ratio. Binding stores the position in the item view's tag, which
 * updateDisplay then reads to pick the entry.
 */
package com.garvelix.qzm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelix.qzm.R;
import com.garvelix.qzm.analysis.GameInfoData;
import com.garvelix.qzm.ui.GameListActivity;
import com.garvelix.qzm.utils.ImageLoaderUtil;
import com.garvelix.qzm.utils.Util;

public class GameListAdapter extends ListBaseAdapter<GameInfoData> {

    private LayoutInflater mInflater;

    private int mItemMarginLR; // 左右边距
    private int mItemMarginBottom; // 下边距
    private int mItemW; // 宽度

    private final float Item_Ratio = 1.481f; // 宽、高比例

    public GameListAdapter(GameListActivity activity, int rcLRpadding) {
        mInflater = LayoutInflater.from(activity);

        mItemMarginLR = Util.dip2px(activity, 10);
        mItemMarginBottom = Util.dip2px(activity, 20);
        // Two columns with a margin on both sides of each image means four margins, plus the extra
        // padding, are taken from the screen width before halving; at 1080px wide with dip2px(10)
        // = 30 and no padding, (1080 - 120 - 0) / 2 = 480.
        mItemW = (Util.screenWH(activity)[0] - mItemMarginLR * 4 - Util.dip2px(activity, rcLRpadding))/2;
    }

    public GameListAdapter(GameListActivity activity) {
        this(activity, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ItemHolder(mInflater.inflate(R.layout.game_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // updateDisplay reads the position back from this tag, so the tag must be set before that
        // call.
        holder.itemView.setTag(position);

        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView mIV;

        public ItemHolder(View view) {
            super(view);
            mIV = (ImageView) view.findViewById(R.id.iv_game);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIV.getLayoutParams();
            param.leftMargin = mItemMarginLR;
            param.rightMargin = mItemMarginLR;
            param.width = mItemW;
            // Height follows the width: 480 / 1.481 gives 324.
            param.height = (int)(param.width / Item_Ratio);
            mIV.setLayoutParams(param);

            itemView.setPadding(0, 0, 0, mItemMarginBottom);
        }

        public void updateDisplay() {
            int pos = (Integer) itemView.getTag();
            ImageLoaderUtil.loadBitmap(getDataList().get(pos).imgUrl, mIV, R.drawable.default_bg);
        }
    }
}
