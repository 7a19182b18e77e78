/*
 * Stand-in for LRecyclerView's OnItemClickListener (com.github.jdsjlzx, served from JitPack only).
 * Only the members this app calls.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
