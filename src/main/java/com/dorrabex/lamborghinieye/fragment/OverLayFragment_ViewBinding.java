package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import g0.b_2;
import g0.c_2;

/**
 * Fills the view fields of an OverLayFragment from its root view and wires the apply and reset
 * clicks. The fragment fields are assigned from this class, so they cannot be private.
 */
public class OverLayFragment_ViewBinding implements Unbinder {
  private OverLayFragment target;

  private View applyView;

  private View resetView;

  /**
   * target is final because the anonymous click listeners below capture it.
   */
  public OverLayFragment_ViewBinding(final OverLayFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field being filled, so keep it in step with the field when
    // renaming.
    target.mRgDate = c_2.c(source, 2131296604, "field 'mRgDate'", RadioGroup.class);
    target.mRgTime = c_2.c(source, 2131296612, "field 'mRgTime'", RadioGroup.class);
    target.mRgLocation = c_2.c(source, 2131296608, "field 'mRgLocation'", RadioGroup.class);
    target.mRgSpeed = c_2.c(source, 2131296610, "field 'mRgSpeed'", RadioGroup.class);
    target.mRgKm = c_2.c(source, 2131296606, "field 'mRgKm'", RadioGroup.class);
    target.mRbDateOn = c_2.c(source, 2131296582, "field 'mRbDateOn'", LamborghiniRadioButtonView.class);
    target.mRbDateOff = c_2.c(source, 2131296581, "field 'mRbDateOff'", LamborghiniRadioButtonView.class);
    target.mRbTimeOn = c_2.c(source, 2131296597, "field 'mRbTimeOn'", LamborghiniRadioButtonView.class);
    target.mRbTimeOff = c_2.c(source, 2131296596, "field 'mRbTimeOff'", LamborghiniRadioButtonView.class);
    target.mRbLocationOn = c_2.c(source, 2131296589, "field 'mRbLocationOn'", LamborghiniRadioButtonView.class);
    target.mRbLocationOff = c_2.c(source, 2131296588, "field 'mRbLocationOff'", LamborghiniRadioButtonView.class);
    target.mRbSpeedOn = c_2.c(source, 2131296594, "field 'mRbSpeedOn'", LamborghiniRadioButtonView.class);
    target.mRbSpeedOff = c_2.c(source, 2131296593, "field 'mRbSpeedOff'", LamborghiniRadioButtonView.class);
    target.mRbKm = c_2.c(source, 2131296585, "field 'mRbKm'", LamborghiniRadioButtonView.class);
    target.mRbMile = c_2.c(source, 2131296592, "field 'mRbMile'", LamborghiniRadioButtonView.class);
    target.mTitle = c_2.c(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
    target.mTvDate = c_2.c(source, 2131296701, "field 'mTvDate'", LamborghiniTextView.class);
    target.mTvTime = c_2.c(source, 2131296726, "field 'mTvTime'", LamborghiniTextView.class);
    target.mTvLocation = c_2.c(source, 2131296709, "field 'mTvLocation'", LamborghiniTextView.class);
    target.mTvSpeed = c_2.c(source, 2131296724, "field 'mTvSpeed'", LamborghiniTextView.class);
    target.mLlSpeed = c_2.b(source, 2131296519, "field 'mLlSpeed'");
    target.mLlSpeedUnit = c_2.b(source, 2131296520, "field 'mLlSpeedUnit'");
    target.mSpeedLine = c_2.b(source, 2131296773, "field 'mSpeedLine'");
    target.mLlPosition = c_2.b(source, 2131296517, "field 'mLlPosition'");
    target.mPositionLine = c_2.b(source, 2131296772, "field 'mPositionLine'");
    // view is reused for each click target. The field keeps this reference before the variable is
    // overwritten by the next lookup.
    view = c_2.b(source, 2131296355, "method 'setBtnApply'");
    applyView = view;
    // The clicked View is ignored, and every click calls the fragment method with no arguments.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.setBtnApply();
      }
    });
    view = c_2.b(source, 2131296379, "method 'setBtnReset'");
    resetView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.setBtnReset();
      }
    });
  }
}
