/*
 * An expandable FAQ item: bind sets the question and answer text, and a tap anywhere on the item
 * shows or hides the answer.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/** One question of the shop's FAQ; tapping it shows or hides the answer. */
public class ShopCommonQuestionView extends LinearLayout {

    private final TextView title;
    private final TextView text;

    public ShopCommonQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_shop_common_question, this);
        title = findViewById(R.id.questionTitle);
        text = findViewById(R.id.questionText);
        // The toggle reads the current visibility, so the starting state comes from the layout; an
        // INVISIBLE answer counts as hidden and becomes VISIBLE on the first tap.
        setOnClickListener(v -> text.setVisibility(text.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    public void bind(String title, String text) {
        this.title.setText(title);
        this.text.setText(text);
    }
}
