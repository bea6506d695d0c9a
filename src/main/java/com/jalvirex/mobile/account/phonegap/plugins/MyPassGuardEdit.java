/*
 * Thin subclass of PassGuardEdit whose constructors pass straight to the superclass and whose
 * getActivity always returns null.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import cn.cmbc.passguard.PassGuardEdit;

public class MyPassGuardEdit extends PassGuardEdit {

    public MyPassGuardEdit(Activity activity) {
        super(activity);
    }

    /**
     * The (Context, AttributeSet) form is the constructor Android uses when the view is inflated
     * from XML.
     */
    @SuppressWarnings("UnusedDeclaration")
    public MyPassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Activity getActivity(){
        return null;
    }
}
