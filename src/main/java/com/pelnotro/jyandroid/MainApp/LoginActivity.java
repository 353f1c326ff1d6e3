package com.pelnotro.jyandroid.MainApp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("Giriş yap");
        TextView text = new TextView(this);
        text.setText("Hesabınla giriş yaparak aboneliğini bu telefonda kullanabilirsin.");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
