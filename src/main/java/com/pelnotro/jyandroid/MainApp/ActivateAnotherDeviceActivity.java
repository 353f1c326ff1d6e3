package com.pelnotro.jyandroid.MainApp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ActivateAnotherDeviceActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("Başka bir cihazı etkinleştir");
        TextView text = new TextView(this);
        text.setText("Aboneliğini başka bir cihazda etkinleştirmek için o cihazda oturum aç.");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
