/*
 * Stand-in for SwipeMenuListView's SwipeMenuLayout: a list row holding the adapter's view over
 * its menu; opening the menu slides the view aside.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuLayout extends FrameLayout {

    private final View mContentView;
    private final LinearLayout mMenuView;
    private final int mMenuWidth;
    private int mPosition;

    SwipeMenuLayout(Context context, View contentView, final SwipeMenu menu,
                    final SwipeMenuListView.OnMenuItemClickListener listener) {
        super(context);
        mContentView = contentView;
        mMenuView = new LinearLayout(context);
        List<SwipeMenuItem> items = menu.getMenuItems();
        int menuWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView itemView = new TextView(context);
            itemView.setBackground(item.getBackground());
            itemView.setText(item.getTitle());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            itemView.setTextColor(item.getTitleColor());
            itemView.setGravity(Gravity.CENTER);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || !listener.onMenuItemClick(mPosition, menu, index)) {
                        close();
                    }
                }
            });
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        mMenuWidth = menuWidth;
        addView(mMenuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        close();
    }

    public View getContentView() {
        return mContentView;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Opens at once by shifting the content view, with no scroll animation or swipe gesture,
     * unlike the library's layout, which animates opening and closing.
     */
    void open() {
        mMenuView.setVisibility(VISIBLE);
        mContentView.setTranslationX(-mMenuWidth);
    }

    void close() {
        mMenuView.setVisibility(INVISIBLE);
        mContentView.setTranslationX(0);
    }
}
