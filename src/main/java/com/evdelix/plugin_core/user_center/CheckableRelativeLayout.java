/*
 * RelativeLayout that inflates the left-bar item layout into itself and implements Checkable. It
 * copies the checked state onto both its CheckedTextView and its CheckBox. The text view's state
 * is what isChecked and toggle read.
 */
package com.evdelix.plugin_core.user_center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private CheckedTextView mText;
    private CheckBox mCheckBox;


    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckableRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public CheckedTextView getTextView(){
        return mText;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and ids are looked up by name at runtime, so they must exist in the host package.
        // Passing attachToRoot as true adds the inflated views to this layout, and the lookups
        // below search inside it.
        View view =inflater.inflate(context.getResources().getIdentifier("evdelix_uc_item_left_bar", "layout", context.getPackageName()),this,true);
        mText = (CheckedTextView) view.findViewById(context.getResources().getIdentifier("evdelix_uc_item_ctv", "id", context.getPackageName()));
        mCheckBox = (CheckBox) view.findViewById(context.getResources().getIdentifier("evdelix_uc_item_cb_triangle", "id", context.getPackageName()));
    }




    @Override
    public boolean isChecked() {
        return mText.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // Both child views are set together so they never disagree.
        mText.setChecked(checked);
        mCheckBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!mText.isChecked());
    }
}
