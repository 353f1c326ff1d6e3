package com.pelnotro.jyandroid.MainApp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnotro.jyandroid.R;

/**
 * The home page. ConnectionsUi.install reads its public fields by reflection.
 */
public class HomePageView extends ConstraintLayout {
    /** The connection button. */
    public Button h7;
    /** The manual button. */
    public TextView i7;
    /** Starts the app's service. */
    public View.OnClickListener j7;
    /** The hosting activity. */
    public Activity R6;

    public HomePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        h7 = findViewById(R.id.user_defined_app_detail_view_button_create_shortcut);
        i7 = findViewById(R.id.user_defined_app_detail_view_button_delete_shortcut);
    }
}
