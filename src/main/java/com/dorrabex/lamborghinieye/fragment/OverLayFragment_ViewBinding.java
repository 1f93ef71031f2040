/*
 * Binds the views of an overlay screen to fields of OverLayFragment and sends clicks on two
 * buttons to its setBtnApply and setBtnReset methods. The constructor finds each view by integer
 * id inside the given root view. It checks most of them as RadioGroup, LamborghiniRadioButtonView
 * or LamborghiniTextView, keeps the rest as plain View, and writes them straight into the
 * fragment's fields. unbind reverses all of this: it nulls every field and detaches both click
 * listeners. It may succeed only once per binding object.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OverLayFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled. unbind sets it to null, and that null is how a
   * second unbind call is detected.
   */
  private OverLayFragment target;

  /**
   * Kept only so unbind can detach the listener from this button, because the fragment has no
   * field for it.
   */
  private View applyView;

  private View resetView;

  public OverLayFragment_ViewBinding(final OverLayFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required. If an id is absent from source, or the view has another type,
    // ButterKnife throws at once and the fields assigned on earlier lines stay set. The quoted
    // text is used only to name the field in that error message.
    target.mRgDate = Utils.findRequiredViewAsType(source, 2131296604, "field 'mRgDate'", RadioGroup.class);
    target.mRgTime = Utils.findRequiredViewAsType(source, 2131296612, "field 'mRgTime'", RadioGroup.class);
    target.mRgLocation = Utils.findRequiredViewAsType(source, 2131296608, "field 'mRgLocation'", RadioGroup.class);
    target.mRgSpeed = Utils.findRequiredViewAsType(source, 2131296610, "field 'mRgSpeed'", RadioGroup.class);
    target.mRgKm = Utils.findRequiredViewAsType(source, 2131296606, "field 'mRgKm'", RadioGroup.class);
    target.mRbDateOn = Utils.findRequiredViewAsType(source, 2131296582, "field 'mRbDateOn'", LamborghiniRadioButtonView.class);
    target.mRbDateOff = Utils.findRequiredViewAsType(source, 2131296581, "field 'mRbDateOff'", LamborghiniRadioButtonView.class);
    target.mRbTimeOn = Utils.findRequiredViewAsType(source, 2131296597, "field 'mRbTimeOn'", LamborghiniRadioButtonView.class);
    target.mRbTimeOff = Utils.findRequiredViewAsType(source, 2131296596, "field 'mRbTimeOff'", LamborghiniRadioButtonView.class);
    target.mRbLocationOn = Utils.findRequiredViewAsType(source, 2131296589, "field 'mRbLocationOn'", LamborghiniRadioButtonView.class);
    target.mRbLocationOff = Utils.findRequiredViewAsType(source, 2131296588, "field 'mRbLocationOff'", LamborghiniRadioButtonView.class);
    target.mRbSpeedOn = Utils.findRequiredViewAsType(source, 2131296594, "field 'mRbSpeedOn'", LamborghiniRadioButtonView.class);
    target.mRbSpeedOff = Utils.findRequiredViewAsType(source, 2131296593, "field 'mRbSpeedOff'", LamborghiniRadioButtonView.class);
    target.mRbKm = Utils.findRequiredViewAsType(source, 2131296585, "field 'mRbKm'", LamborghiniRadioButtonView.class);
    target.mRbMile = Utils.findRequiredViewAsType(source, 2131296592, "field 'mRbMile'", LamborghiniRadioButtonView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, 2131296701, "field 'mTvDate'", LamborghiniTextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, 2131296726, "field 'mTvTime'", LamborghiniTextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, 2131296709, "field 'mTvLocation'", LamborghiniTextView.class);
    target.mTvSpeed = Utils.findRequiredViewAsType(source, 2131296724, "field 'mTvSpeed'", LamborghiniTextView.class);
    // These five views are stored as plain View with no type check, so the fragment can use them
    // only through View methods unless it casts.
    target.mLlSpeed = Utils.findRequiredView(source, 2131296519, "field 'mLlSpeed'");
    target.mLlSpeedUnit = Utils.findRequiredView(source, 2131296520, "field 'mLlSpeedUnit'");
    target.mSpeedLine = Utils.findRequiredView(source, 2131296773, "field 'mSpeedLine'");
    target.mLlPosition = Utils.findRequiredView(source, 2131296517, "field 'mLlPosition'");
    target.mPositionLine = Utils.findRequiredView(source, 2131296772, "field 'mPositionLine'");
    view = Utils.findRequiredView(source, 2131298366, "method 'setBtnApply'");
    applyView = view;
    // DebouncingOnClickListener ignores clicks that arrive before an earlier debounced click has
    // been handled, so a fast double tap runs setBtnApply once. The listener captures the final
    // target parameter, not the field, so it keeps the fragment reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnApply();
      }
    });
    view = Utils.findRequiredView(source, 2131296379, "method 'setBtnReset'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnReset();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target into a local before nulling the field lets the rest of this method still
    // clear the fragment's views, while any later unbind call fails at the null check.
    OverLayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRgDate = null;
    target.mRgTime = null;
    target.mRgLocation = null;
    target.mRgSpeed = null;
    target.mRgKm = null;
    target.mRbDateOn = null;
    target.mRbDateOff = null;
    target.mRbTimeOn = null;
    target.mRbTimeOff = null;
    target.mRbLocationOn = null;
    target.mRbLocationOff = null;
    target.mRbSpeedOn = null;
    target.mRbSpeedOff = null;
    target.mRbKm = null;
    target.mRbMile = null;
    target.mTitle = null;
    target.mTvDate = null;
    target.mTvTime = null;
    target.mTvLocation = null;
    target.mTvSpeed = null;
    target.mLlSpeed = null;
    target.mLlSpeedUnit = null;
    target.mSpeedLine = null;
    target.mLlPosition = null;
    target.mPositionLine = null;

    // The listeners are removed after the fields are cleared. Each anonymous listener holds the
    // fragment, so leaving it on the button would keep the fragment alive for as long as the
    // button view lives.
    applyView.setOnClickListener(null);
    applyView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
