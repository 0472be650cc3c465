/*
 * An overlay search bar that opens with showSearch and closes with closeSearch; the searchOpen
 * flag makes each call do nothing when the bar is already in that state. Every edit goes to
 * onTextChange. Any editor action, such as the search key, submits the text and hides the
 * keyboard. The results list holds the adapter only while the search is open: showSearch attaches
 * it and closeSearch detaches it. The SearchViewListener hears both changes.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * A search bar over the screen with its results below it. Each edit goes to the query listener;
 * when the listener leaves it (returns false), the results adapter filters itself by the text.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private EditText searchText;
    private ListView suggestionList;
    /**
     * Kept apart from the list's own adapter, because the list is cleared on close and refilled
     * from this field on open.
     */
    private ListAdapter adapter;
    /**
     * Guards showSearch and closeSearch against repeated calls, and is the value isSearchOpen
     * reports.
     */
    private boolean searchOpen;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_material_search, this);
        searchText = (EditText) findViewById(R.id.search_text);
        suggestionList = (ListView) findViewById(R.id.suggestion_list);
        // The backdrop and the up button share one listener that closes the search.
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        };
        findViewById(R.id.transparent_view).setOnClickListener(close);
        findViewById(R.id.action_up_btn).setOnClickListener(close);
        findViewById(R.id.action_empty_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the text watcher, so the query listener or
                // filter sees the empty query.
                searchText.setText(null);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including setText(null) from show, close and the clear
                // button, so the query listener hears those empty strings too.
                onTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextSubmit(searchText.getText().toString());
                }
                hideKeyboard();
                return true;
            }
        });
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    private void onTextChange(String text) {
        // The query listener runs first. A Filterable adapter filters only when there is no
        // listener or it returns false; a listener that returns true for "ab" leaves the list
        // unfiltered.
        boolean handled = queryTextListener != null && queryTextListener.onQueryTextChange(text);
        if (!handled && adapter instanceof Filterable) {
            ((Filterable) adapter).getFilter().filter(text);
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setHint(CharSequence hint) {
        searchText.setHint(hint);
    }

    public void setAdapter(ListAdapter adapter) {
        // The adapter goes to the list and is also stored, so showSearch can reattach it after
        // closeSearch has cleared the list.
        this.adapter = adapter;
        suggestionList.setAdapter(adapter);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        // Reattaches the adapter that closeSearch detached.
        suggestionList.setAdapter(adapter);
        setVisibility(VISIBLE);
        // Each open starts from an empty query, and that empty text also passes through
        // onTextChange.
        searchText.setText(null);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested explicitly, because requestFocus alone does not open it.
        imm.showSoftInput(searchText, 0);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        // The text is cleared while the adapter is still attached, so onTextChange sees the empty
        // query before the list is emptied.
        searchText.setText(null);
        suggestionList.setAdapter(null);
        hideKeyboard();
        findViewById(R.id.transparent_view).setVisibility(GONE);
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search field's window token; both submit and close call
        // this.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }
}
