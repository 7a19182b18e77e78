/*
 * Lists tutorial images at full width, with each item's height scaled to the image's aspect ratio.
 * While an item's height is unknown, it keeps a 200dp placeholder height and the image is fetched
 * once to measure it. The measured height is stored on the data item and the item is redrawn, so
 * the second bind takes the path that sizes the view and loads the image into it.
 */
package com.garvelix.qzm.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvelix.qzm.R;
import com.garvelix.qzm.ui.TutorialListActivity;
import com.garvelix.qzm.utils.ImageLoaderUtil;
import com.garvelix.qzm.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class TutorialListAdapter extends ListBaseAdapter<TutorialListActivity.ImgInfoData> {

    private LayoutInflater mInflater;

    /**
     * Target display width in pixels, used to scale each image's height.
     */
    private int mImgWidth;

    public TutorialListAdapter(TutorialListActivity activity, int imgWidth) {
        mInflater = LayoutInflater.from(activity);
        mImgWidth = imgWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ItemHolder(mInflater.inflate(R.layout.tutorial_list_item, parent, false));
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
            mIV = (ImageView) view.findViewById(R.id.iv_tutorial);

            ViewGroup.LayoutParams params = mIV.getLayoutParams();
            params.height = Util.dip2px(mIV.getContext(), 200);
            mIV.setLayoutParams(params);
        }

        public void updateDisplay() {
            final int pos = (Integer) itemView.getTag();
            TutorialListActivity.ImgInfoData data = getDataList().get(pos);

            // Clears any image a recycled view may still show from another position.
            mIV.setImageResource(0);
            // H above zero means an earlier load has already measured this image.
            if(data.H > 0) {
                ViewGroup.LayoutParams params = mIV.getLayoutParams();
                params.height = data.H;
                mIV.setLayoutParams(params);

                ImageLoaderUtil.loadBitmap(data.url, mIV);
            }
            else{
                // Failure and cancellation do nothing, so H stays 0 and the next bind of this
                // position fetches the image again.
                ImageLoader.getInstance().loadImage(data.url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // 按比例获取高度
                        float ratio = (float)mImgWidth / bitmap.getWidth();
                        // pos is the position captured when the load began, so the result goes to
                        // that item even if this holder has since been rebound. With mImgWidth
                        // 1000 and a 500 × 750 bitmap, ratio is 2 and H becomes 1500.
                        getDataList().get(pos).H = (int)(bitmap.getHeight()*ratio);
                        bitmap.recycle();
                        notifyItemChanged(pos);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }
}
