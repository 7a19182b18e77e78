/*
 * Lays out a fixed set of sixteen category tiles in two columns sized as fractions of the screen
 * width; each tile has a drawable, a title and a type string. initData fills the list, derives
 * tile width, height and bottom gap from the width in wh[0], and returns the total grid height.
 * Holders and binding read those fields, so initData must run before any holder is created or
 * bound. Even positions take the left-column margin and odd ones the right-column margin.
 */
package com.garvelix.qzm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelix.qzm.R;
import com.garvelix.qzm.ui.HomePageActivity;

import java.util.ArrayList;

public class HomeAdapter extends ListBaseAdapter<HomeAdapter.HomeItemData> {

    private LayoutInflater mInflater;

    private final float Item_W = 0.424f; // 宽度
    private final float Item_Ratio = 0.8548f; //宽、高比例
    private final float Right_Item_MarginBottom = 0.04f; // 右列的下边距

    private final float Left_Item_MarginLeft = 0.0466f; // 左列的左边距
    private final float Right_Item_MarginLeft = 0.0426f; // 右列的左边距

    private int mItemW; // 宽度
    private int mItemH; // 高度
    private int mItemMarginBottom; // 底部边距

    /**
     * Width and height passed to initData; only index 0, the width, is read.
     */
    private int[] mWH;

    public class HomeItemData{
        public String type;
        public int id;
        public String title;

        public HomeItemData(String type, int id, String title){
            this.type = type;
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Leaves the size fields at zero and mWH unset until initData is called.
     */
    public HomeAdapter(HomePageActivity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    public int initData(int[] wh){
        this.mWH = wh;

        setDataList(new ArrayList<HomeItemData>(){
            {
                add(new HomeItemData("1", R.drawable.home_item_1, "积木"));
                add(new HomeItemData("7d4cd63ea527368d", R.drawable.home_item_2, "绕珠串珠"));
                add(new HomeItemData("f716e22e88ecbe92", R.drawable.home_item_3, "音乐类"));
                add(new HomeItemData("49f89eedb0d40da", R.drawable.home_item_4, "画板"));
                add(new HomeItemData("c6ff86decbb47459", R.drawable.home_item_5, "迷宫"));
                add(new HomeItemData("6d6a06c8a13cd589", R.drawable.home_item_6, "多米诺"));
                add(new HomeItemData("7f141411310390a4", R.drawable.home_item_7, "拼图拼板"));
                add(new HomeItemData("b626191eb73aed95", R.drawable.home_item_8, "益智早教"));
                add(new HomeItemData("9262b17ec2e8f8e3", R.drawable.home_item_9, "棋类"));
                add(new HomeItemData("696f0c1338e33c5e", R.drawable.home_item_10, "过家家"));
                add(new HomeItemData("420b2ffdfba0c90c", R.drawable.home_item_11, "拖拉类"));
                add(new HomeItemData("767597c37ff3995a", R.drawable.home_item_12, "磁力片"));
                add(new HomeItemData("a58906275ce968e4", R.drawable.home_item_13, "轨道系列"));
                add(new HomeItemData("e228a275c3b75b22", R.drawable.home_item_14, "厨房系列"));
                add(new HomeItemData("b05af8e70c45993f", R.drawable.home_item_15, "成人益智"));
                add(new HomeItemData("9", R.drawable.home_item_16, "其他"));
            }
        });

        // At a width of 1080: tile width is 0.424 × 1080 = 457, height is 457 / 0.8548 = 534, and
        // the bottom gap is 0.04 × 1080 = 43.
        mItemW = (int)(Item_W * mWH[0]);
        mItemH = (int)(mItemW / Item_Ratio);
        mItemMarginBottom = (int)(Right_Item_MarginBottom * mWH[0]);

        // Rows times row height; with these sixteen items the division gives 8 rows, so at 1080
        // wide the result is (534 + 43) × 8 = 4616.
        return (mItemH + mItemMarginBottom) * (int)Math.ceil(getDataList().size()/2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ItemHolder(mInflater.inflate(R.layout.home_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);

        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView mIV;

        public ItemHolder(View view) {
            super(view);
            mIV = (ImageView) view.findViewById(R.id.iv_type);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIV.getLayoutParams();
            param.width = mItemW;
            param.height = mItemH;
            mIV.setLayoutParams(param);

            // The bottom padding on the item view, not a margin on the image, spaces the rows.
            itemView.setPadding(0, 0, 0, mItemMarginBottom);
        }

        public void updateDisplay() {
            int pos = (Integer) itemView.getTag();
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIV.getLayoutParams();
            // At 1080 wide the left column gets 0.0466 × 1080 = 50 and the right column gets
            // 0.0426 × 1080 = 46. The margin is set on each bind because a recycled holder can
            // move between columns.
            if(pos % 2 == 0) param.leftMargin = (int)(Left_Item_MarginLeft * mWH[0]);
            else param.leftMargin = (int)(Right_Item_MarginLeft * mWH[0]);
            mIV.setLayoutParams(param);
            // The tile shows the drawable stored in id; title and type are not used here.
            mIV.setImageResource(getDataList().get(pos).id);
        }
    }
}
