package cn.cmbc.passguard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the bank's secure-keyboard control (待实现)
 */
public class PassGuardEdit extends EditText {

	public PassGuardEdit(Activity activity) {
		super(activity);
	}

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
