package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.pelnotro.jyandroid.App;

import java.util.Locale;

import mode.ControlMode;
import touch.TouchMode;

/**
 * The app's stored settings. The connection mode that this process runs with is read once, when
 * the state is first made; a new choice takes effect after a restart.
 */
public final class AppState {
    public enum ConnectionMode { ROOT, WIRED, WIRELESS, PhoneByPhone, Shizuku }

    public enum ScreenMode { AUTO, LANDSCAPE, PORTRAIT }

    /** Each language with the locale that the app's resources then resolve in. */
    public enum AppLanguage {
        CHINESE_SIMPLIFIED("zh-CN"), CHINESE_TRADITIONAL("zh-TW"), ENGLISH("en"), PORTUGUESE("pt");

        final String locale;

        AppLanguage(String locale) { this.locale = locale; }
    }

    private static AppState instance;

    private final App app;
    private final SharedPreferences preferences;
    private final ConnectionMode connectionMode;

    private AppState(App app) {
        this.app = app;
        preferences = app.getSharedPreferences("app_state", Context.MODE_PRIVATE);
        connectionMode = getPreferredConnectionMode();
    }

    /** One state for each application object, which on a phone means one for each process. */
    public static synchronized AppState getInstance() {
        if (instance == null || instance.app != App.getInstance()) instance = new AppState(App.getInstance());
        return instance;
    }

    private <T extends Enum<T>> T read(String key, Class<T> type, T fallback) {
        try {
            return Enum.valueOf(type, preferences.getString(key, fallback.name()));
        } catch (IllegalArgumentException unknown) {
            return fallback;
        }
    }

    private void write(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, ((Enum<?>) value).name());
        editor.apply();
    }

    public ConnectionMode getConnectionMode() { return connectionMode; }
    public ConnectionMode getPreferredConnectionMode() { return read("connection_mode", ConnectionMode.class, ConnectionMode.WIRED); }
    public void setConnectionMode(ConnectionMode mode) { write("connection_mode", mode); }

    public ScreenMode getScreenMode() { return read("screen_mode", ScreenMode.class, ScreenMode.AUTO); }
    public void setScreenMode(ScreenMode mode) { write("screen_mode", mode); }

    public void setLanguage(AppLanguage language) {
        write("language", language);
        applyLanguage();
    }

    /** Makes the app's resources resolve in the stored language; with none stored, the device's locale decides. */
    public void applyLanguage() {
        if (!preferences.contains("language")) return;
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(read("language", AppLanguage.class, AppLanguage.CHINESE_SIMPLIFIED).locale));
        app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
    }

    public ControlMode getControlMode() { return read("control_mode", ControlMode.class, ControlMode.ShoucuoMode); }

    public void setTouchMode(TouchMode mode) { write("touch_mode", mode); }

    public boolean isRootMode() { return preferences.getBoolean("root_mode", false); }
    public void setRootMode(boolean value) { write("root_mode", value); }

    public boolean isOverlayEnabled() { return preferences.getBoolean("overlay", false); }
    public void setOverlayEnabled(boolean value) { write("overlay", value); }

    public boolean isCompat() { return preferences.getBoolean("compat", false); }
    public void setCompat(boolean value) { write("compat", value); }

    public boolean isTouchCompat() { return preferences.getBoolean("touch_compat", false); }
    public void setTouchCompat(boolean value) { write("touch_compat", value); }

    public boolean isDebug() { return preferences.getBoolean("debug", false); }
    public void setDebug(boolean value) { write("debug", value); }
}
