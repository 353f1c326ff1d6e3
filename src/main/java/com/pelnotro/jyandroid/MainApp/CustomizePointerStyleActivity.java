package com.pelnotro.jyandroid.MainApp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CustomizePointerStyleActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("İmleç stilini özelleştir");
        TextView text = new TextView(this);
        text.setText("İmlecin görünümünü buradan değiştirebilirsin.");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
