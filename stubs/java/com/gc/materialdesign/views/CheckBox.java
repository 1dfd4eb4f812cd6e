// Replacement for the material-design library's check box: a plain check box whose listener
// hears a user's tap, not setChecked from code.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

	public interface OnCheckListener {
		void onCheck(boolean check);
	}

	OnCheckListener onCheckListener;

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOncheckListener(OnCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onCheckListener != null)
			onCheckListener.onCheck(isChecked());
		return handled;
	}
}
