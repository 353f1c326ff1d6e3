package com.pelnotro.jyandroid.ADB;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ManageAdbActivityWired extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("Kablolu etkinleştirme");
        TextView steps = new TextView(this);
        steps.setPadding(48, 48, 48, 48);
        steps.setText("1. Ayarlar → Telefon hakkında → Yapı numarasına yedi kez dokunarak geliştirici seçeneklerini aç.\n"
                + "2. Geliştirici seçeneklerinde USB hata ayıklamayı aç.\n"
                + "3. Telefonu USB kablosuyla bilgisayara bağla ve hata ayıklama iznini onayla.\n"
                + "4. Bilgisayarda GASP 2 etkinleştirme aracını çalıştır ve bitmesini bekle.");
        setContentView(steps);
    }
}
