/*
 * Binds ExchangeRoseDialogFragment's views and clicks. inject looks up the rose input and the coin
 * label by id into the fragment's package-private fields. It wires the confirm and cancel buttons
 * to submit() and close() through ButterKnife debouncing listeners. reset nulls the two view
 * fields once the fragment's view is destroyed.
 */
package com.zalvotec.who.fragment.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class ExchangeRoseDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExchangeRoseDialogFragment target, Object source) {
    // findRequiredView fails with this description if the id is absent from the inflated layout.
    target.roseInputEt = (EditText) finder.findRequiredView(source, R.id.rose_input_et, "field 'roseInputEt'");
    target.coinAmountTv = (TextView) finder.findRequiredView(source, R.id.coin_amount_tv, "field 'coinAmountTv'");
    finder.findRequiredView(source, R.id.confirm_btn, "method 'submit'").setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
              View p0
          ) {
            target.submit();
          }
        });
    finder.findRequiredView(source, R.id.cancel_btn, "method 'close'").setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
              View p0
          ) {
            target.close();
          }
        });
  }

  public static void reset(ExchangeRoseDialogFragment target) {
    target.roseInputEt = null;
    target.coinAmountTv = null;
  }
}
