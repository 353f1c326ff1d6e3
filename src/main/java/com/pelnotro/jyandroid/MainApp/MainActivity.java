package com.pelnotro.jyandroid.MainApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belnevio.connectivity.ConnectionsUi;
import com.belnevio.connectivity.input.BaselineInputBridge;
import com.pelnotro.jyandroid.ForegroundService.MainService;
import com.pelnotro.jyandroid.R;

/**
 * The main screen: a pager with the home page (0) and the settings page (1).
 */
public class MainActivity extends Activity {
    private static int currentTab;

    public ViewPager2 viewPager;
    HomePageView homePage;
    SettingsPageView settingsPage;

    public static void setCurrentTab(int tab) {
        currentTab = tab;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        homePage = (HomePageView) getLayoutInflater().inflate(R.layout.home_page, null);
        homePage.R6 = this;
        homePage.j7 = view -> startMainService();
        settingsPage = (SettingsPageView) getLayoutInflater().inflate(R.layout.settings_page, null);
        settingsPage.activity = this;

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        viewPager = new ViewPager2(this);
        viewPager.setAdapter(new Pages());
        // The home page stays attached while Ayarlar shows, so its banner keeps updating, and
        // pages change only through the bottom navigation, which also remembers the tab.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setUserInputEnabled(false);
        content.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        viewPager.setCurrentItem(currentTab, false);
        startMainService();
        ConnectionsUi.install(homePage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsPage.updateDeviceInfo();
        ConnectionsUi.renderActivation(homePage.findViewById(R.id.music_list_bottom_detail_view_button_previous),
                !BaselineInputBridge.getStatus().isEmpty());
    }

    private void startMainService() {
        startForegroundService(new Intent(this, MainService.class));
    }

    /** Each page is made once in onCreate; its view type is its position. */
    private final class Pages extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View page = viewType == 0 ? homePage : settingsPage;
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(page) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }
    }
}
