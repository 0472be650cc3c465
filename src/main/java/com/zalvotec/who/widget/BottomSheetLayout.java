package com.zalvotec.who.widget;

/**
 * A sheet of options under the default ones.
 */
public class BottomSheetLayout {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
