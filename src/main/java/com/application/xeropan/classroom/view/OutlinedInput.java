/*
 * Compound view that inflates its own layout into itself in the constructor and keeps the inner
 * EditText, so callers set the hint through bind and read the text through getEditTextReference.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.application.xeropan.R;

/** A text input in an outlined frame. */
public class OutlinedInput extends FrameLayout {

    private final EditText editText;

    public OutlinedInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_outlined_input, this);
        editText = findViewById(R.id.outlinedInputEditText);
    }

    public void bind(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditTextReference() {
        return editText;
    }
}
