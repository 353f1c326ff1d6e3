package com.pelnotro.jyandroid.ADB;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.connectivity.pairing.PairingFlow;

public class ManageAdbActivityWireless extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("Kablosuz etkinleştirme");
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(48, 48, 48, 48);
        TextView steps = new TextView(this);
        steps.setText("1. Telefonu bir Wi-Fi ağına bağla.\n"
                + "2. Aşağıdaki düğmeyle kod penceresini aç; GASP 2'nin diğer uygulamaların üzerinde görünmesine izin ver.\n"
                + "3. Geliştirici seçenekleri → Kablosuz hata ayıklama → Eşleştirme koduyla cihaz eşle.\n"
                + "4. Gösterilen 6 haneli kodu penceredeki tuşlarla gir ve Tamam'a dokun.");
        column.addView(steps);
        Button open = new Button(this);
        open.setText("Kod penceresini aç");
        open.setAllCaps(false);
        open.setOnClickListener(view -> PairingFlow.start(this));
        column.addView(open);
        setContentView(column);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PairingFlow.onResume(this);
    }
}
