/*
 * Fills the shared simple layout's title and text with the contacts strings once the views are
 * bound; the screen does nothing else.
 */
package com.application.xeropan;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Friend invitation screen, opened from the hub and from the follow-us card.
 */
@EActivity(R.layout.activity_island_simple)
public class ContactsActivity extends AppCompatActivity {
    @ViewById
    TextView simpleTitle;
    @ViewById
    TextView simpleText;

    @AfterViews
    void init() {
        simpleTitle.setText(R.string.contacts_title);
        simpleText.setText(R.string.contacts_description);
    }
}
