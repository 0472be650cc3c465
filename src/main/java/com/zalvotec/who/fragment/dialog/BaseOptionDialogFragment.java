/*
 * Builds a dialog from chained setters that only store values, then shows it under a fixed tag.
 * All the views are made in onCreateView from whatever was set by then. The options feed an
 * anonymous BaseAdapter that draws each row with the configured text size, colour and padding, and
 * a check on the selected row, inside a linear or a grid layout. A tap closes the dialog and
 * passes the row on to the caller's listener. An instance the system recreates closes itself in
 * onCreate, because the set values are plain fields and are not in the saved state.
 */
package com.zalvotec.who.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalvotec.model.OptionItem;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list (or grid) of options under an optional title; a tap reports the option and closes the
 * dialog. The selected option, if any, is marked.
 */
public class BaseOptionDialogFragment extends DialogFragment {
    /**
     * Fixed tag used by show(FragmentManager), so every instance shown that way shares it.
     */
    private static final String TAG = "option_dialog";

    public enum OptionType {
        LIST, GRID
    }

    private List<OptionItem> options = new ArrayList<>();
    private BaseAdapter.OnItemClickListener<OptionItem> listener;
    private String title;
    /**
     * Size in sp, applied with COMPLEX_UNIT_SP so it follows the user's font scale.
     */
    private int textSize = 16;
    /**
     * A colour resource id, not a colour value; it is resolved through getResources() each time a
     * row is bound.
     */
    private int textColorRes = R.color.text_dark;
    /**
     * -1 matches no adapter position, so by default no row gets the check mark.
     */
    private int selection = -1;
    /**
     * Read only when optionType is GRID; a LIST ignores it.
     */
    private int columnCount = 1;
    /**
     * In dp, turned into the same pixel padding on all four sides of each row; if unset it is 0
     * and rows get no extra padding.
     */
    private float spacing;
    private OptionType optionType = OptionType.LIST;

    public static BaseOptionDialogFragment newInstance() {
        return new BaseOptionDialogFragment();
    }

    public BaseOptionDialogFragment setOptions(List<OptionItem> options) {
        this.options = options;
        return this;
    }

    /**
     * Options that are only a text each.
     */
    public BaseOptionDialogFragment setOptions(String[] texts) {
        List<OptionItem> items = new ArrayList<>();
        for (String text : texts) {
            items.add(new OptionItem(text));
        }
        return setOptions(items);
    }

    public BaseOptionDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseOptionDialogFragment setTextSize(int sp) {
        this.textSize = sp;
        return this;
    }

    public BaseOptionDialogFragment setTextColor(int colorRes) {
        this.textColorRes = colorRes;
        return this;
    }

    /**
     * Takes an adapter position, counted from 0 in the order of the options.
     */
    public BaseOptionDialogFragment setSelection(int position) {
        this.selection = position;
        return this;
    }

    public BaseOptionDialogFragment setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    public BaseOptionDialogFragment setSpacing(float dp) {
        this.spacing = dp;
        return this;
    }

    public BaseOptionDialogFragment setOptionType(OptionType optionType) {
        this.optionType = optionType;
        return this;
    }

    /**
     * The parameter is the raw listener type, so any OnItemClickListener can be stored in the
     * typed field.
     */
    public BaseOptionDialogFragment setOnItemClickListener(BaseAdapter.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    /**
     * A dialog that the system recreates (e.g. on rotation) has lost its options and its caller's
     * listener, so it closes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system rebuilt this fragment rather than the caller, so
        // the setters' values are gone.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hides the window's own title bar; the title is shown by a view inside the layout
        // instead.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_option_dialog, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // A null title hides the title view entirely.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.option_list);
        list.setLayoutManager(optionType == OptionType.GRID
                ? new GridLayoutManager(getActivity(), columnCount)
                : new LinearLayoutManager(getActivity()));
        // Converts dp to pixels by the screen density and truncates. For example, 8 dp at density
        // 2.0 gives 16 px, and 8.3 dp at 1.5 gives 12.45, so 12 px.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
        BaseAdapter<OptionItem> adapter = new BaseAdapter<OptionItem>(getActivity()) {
            @Override
            protected int getLayoutId(int position, OptionItem data) {
                return R.layout.item_option;
            }

            @Override
            protected void convertItem(BaseViewHolder holder, OptionItem item, int position) {
                TextView text = holder.findView(R.id.option_text);
                text.setText(item.text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                text.setTextColor(getResources().getColor(textColorRes));
                // The order is left, top, right, bottom: the option's own icon goes on the left,
                // and the check drawable goes on the right only for the row whose position equals
                // selection; 0 means no drawable.
                text.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, position == selection ? R.drawable.ic_option_selected : 0, 0);
                holder.itemView.setPadding(padding, padding, padding, padding);
            }
        };
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<OptionItem>() {
            @Override
            public void onItemClick(View v, OptionItem item, int position) {
                // The dialog closes on every tap, even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(v, item, position);
                }
            }
        });
        // Later setOptions calls replace the field but do not call setData again, so the options
        // must be set before the view is created.
        adapter.setData(options);
        list.setAdapter(adapter);
        return view;
    }
}
