/*
 * Image button that holds a checked flag and a string value, both read from the ToggleButton
 * styleable attributes, and tints itself with the active or inactive color to match the flag; each
 * click flips the flag. The three-argument constructor reads no attributes and adds no click
 * listener.
 */
package de.miviria.mymovement.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.miviria.movement.R;

public class ToggleButton extends ImageButton {

    protected Boolean checked;

    protected String value;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton, 0, 0);

        try {
            // Indices 0 and 1 follow the attribute order in R.styleable.ToggleButton; an absent
            // checked attribute defaults to false.
            value = a.getString(0);
            setCheckState(a.getBoolean(1, false));

        } finally {
            a.recycle();
        }

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCheckState(!ToggleButton.this.checked);
            }
        });
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return checked;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Also called from the constructor, so the first tint already matches the attribute value.
     */
    public void setCheckState(boolean state) {
        this.checked = state;
        if (this.checked) {
            setColorFilter(getResources().getColor(R.color.primary_active));
        } else {
            setColorFilter(getResources().getColor(R.color.primary_inactive));
        }
    }
}
