/*
 * Builds the settings screen from its inflated layout, binding each row and switch in
 * onFinishInflate, seeding every control from the AppState singleton, and writing each change
 * straight back to it. Changes to the screen mode, system-level touch, touch compatibility and
 * connection mode each show a prompt whose OK button ends the process with System.exit(0). The
 * subscription area is redrawn when the view is attached, and again whenever a login status
 * broadcast arrives while the view is attached. The receiver is registered in onAttachedToWindow
 * and removed in onDetachedFromWindow. The owner must assign activity before the view is attached,
 * because both calls use it.
 */
package com.pelnotro.jyandroid.MainApp;

import model.ServiceResponse;

import mode.ControlMode;

import settings.AppInfo;
import settings.AppState;

import gesture.TouchListener;

import dialog.AlertDialogBuilder;

import touch.TouchMode;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.gamingg.gasp2.VersionInfo;
import com.pelnotro.jyandroid.App;
import com.pelnotro.jyandroid.R;
import com.pelnotro.jyandroid.ForegroundService.ServiceClient;
import com.pelnotro.jyandroid.ForegroundService.UI.ScreenshotStore;
import com.pelnotro.jyandroid.base.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * A ConstraintLayout subclass that is meant to be created from XML, so its child widgets exist
 * once onFinishInflate runs. All widget fields are public, and they stay null until that callback
 * binds them.
 */
public class SettingsPageView extends ConstraintLayout {
    /**
     * Must be set by whoever hosts this view before it is attached. Registering the receiver,
     * unregistering it, building prompts over the content view and launching activities all
     * dereference it.
     */
    public Activity activity;
    public View thirdUnusedRow, accountRow, unusedRow, advancedRow, youtubeRow;
    public View hiddenSecondRow, hiddenThirdRow, activateDeviceRow, feedbackRow, hiddenFirstRow;
    public View supportRow, pointerStyleRow, resetDataRow;

    public View logoutRow, activationCodeRow, secondUnusedRow, permissionsRow;

    /**
     * Only subscriptionCard and loginCard are toggled, by refreshSubscriptionViews. guestCard and
     * accountCard are only looked up during inflation.
     */
    public CardView subscriptionCard, guestCard, loginCard, accountCard;
    public TextView planNameText, expiryText;

    public TextView deviceInfoText, connectionModeText;
    public Spinner languageSpinner;

    public TextView titleText;

    public View rootRow;
    public Switch rootModeSwitch, touchCompatSwitch, compatSwitch, debugSwitch, overlaySwitch;
    public CardView loginRow;
    public SegmentedButtonGroup connectionModeGroup, screenModeGroup;

    /**
     * Redraws the subscription and login cards when a login status broadcast arrives. It lives
     * only between onAttachedToWindow, which registers it, and onDetachedFromWindow, which
     * unregisters it.
     */
    public BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two filters apply. The action must match the login status action, and the control
            // mode must be ShoucuoMode. In WangzuoMode refreshSubscriptionViews would hide both
            // cards anyway.
            if (intent.getAction().equals("com.pelnotro.jyandroid.loginStatusChanged"))
                if (AppState.getInstance().getControlMode() == ControlMode.ShoucuoMode)
                    SettingsPageView.refreshOnLoginChange(SettingsPageView.this);
        }
    };
    /**
     * None of the constructors binds widgets or listeners. That work happens only in
     * onFinishInflate, so a view built in code without inflating a layout leaves every widget
     * field null.
     */
    public SettingsPageView(@NonNull Context context) {
        super(context);
    }

    public SettingsPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Maps the language_code string resource of the running locale to an AppLanguage value. For
     * example, "zh-tw" gives CHINESE_TRADITIONAL. Any code other than the four listed returns
     * null, and the caller then leaves the spinner at its default position.
     */
    private AppState.AppLanguage getCurrentAppLanguage() {
        String language = AppUtils.getString(R.string.language_code);
        if (language.equals("zh-cn"))
            return AppState.AppLanguage.CHINESE_SIMPLIFIED;
        else if (language.equals("zh-tw"))
            return AppState.AppLanguage.CHINESE_TRADITIONAL;
        else if (language.equals("en"))
            return AppState.AppLanguage.ENGLISH;
        else if (language.equals("pt"))
            return AppState.AppLanguage.PORTUGUESE;
        else
            return null;
    }
    /**
     * Set to true at the start of onFinishInflate, before any widget is bound.
     */
    public boolean inflated = false;

    /**
     * Static entry point used by the anonymous receiver. It simply delegates to the instance
     * refresh.
     */
    public static void refreshOnLoginChange(SettingsPageView view) {
        view.refreshSubscriptionViews();
    }

    /**
     * Runs after onFinishInflate has bound the widgets. The order inside matters: the cards are
     * drawn from current state first, and only then is the receiver registered for later changes.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshSubscriptionViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotro.jyandroid.loginStatusChanged");
        // RECEIVER_EXPORTED lets the broadcast reach the receiver whatever package sends it. The
        // receiver must be unregistered on the same activity, which onDetachedFromWindow does.
        activity.registerReceiver(loginStatusReceiver, filter, Context.RECEIVER_EXPORTED);

        String label = null;
        // The label reflects the connection mode actually in effect (getConnectionMode). The
        // segmented group below is seeded from getPreferredConnectionMode instead. A mode not
        // named in this switch leaves the label null.
        switch (AppState.getInstance().getConnectionMode()) {
            case ROOT:
                label = AppUtils.getString(R.string.connection_root);
                break;
            case WIRED:
                label = AppUtils.getString(R.string.connection_wired);
                break;
            case WIRELESS:
                label = AppUtils.getString(R.string.connection_wireless);
                break;
            case PhoneByPhone:
                label = AppUtils.getString(R.string.connection_phone_by_phone);
                break;
            case Shizuku:
                label = AppUtils.getString(R.string.connection_shizuku);
                break;
        }
        connectionModeText.setText(label);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration in onAttachedToWindow. Each attach registers once and each
        // detach removes it, so attach and detach must stay paired.
        activity.unregisterReceiver(loginStatusReceiver);
    }

    /**
     * Binds every widget by id, hides the rows not offered here, then seeds each control from
     * AppState before attaching its listener. A layout missing any of these ids causes a
     * NullPointerException at the first call on that widget.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;

        permissionsRow = findViewById(R.id.permissions_row);
        supportRow = findViewById(R.id.support_row);
        youtubeRow = findViewById(R.id.youtube_row);
        resetDataRow = findViewById(R.id.reset_data_row);

        connectionModeText = findViewById(R.id.connection_mode_text);

        loginRow = findViewById(R.id.login_row);
        guestCard = findViewById(R.id.guest_card);
        loginCard = findViewById(R.id.login_card);
        subscriptionCard = findViewById(R.id.subscription_card);
        accountCard = findViewById(R.id.account_card);

        planNameText = findViewById(R.id.plan_name_text);
        expiryText = findViewById(R.id.expiry_text);
        activationCodeRow = findViewById(R.id.activation_code_row);
        secondUnusedRow = findViewById(R.id.second_unused_row);
        logoutRow = findViewById(R.id.logout_row);

        connectionModeGroup = findViewById(R.id.connection_mode_group);
        compatSwitch = findViewById(R.id.compat_switch);
        languageSpinner = findViewById(R.id.language_spinner);

        unusedRow = findViewById(R.id.unused_row);
        advancedRow = findViewById(R.id.advanced_row);

        hiddenSecondRow = findViewById(R.id.hidden_second_row);
        hiddenThirdRow = findViewById(R.id.hidden_third_row);

        pointerStyleRow = findViewById(R.id.pointer_style_row);

        activateDeviceRow = findViewById(R.id.activate_device_row);
        feedbackRow = findViewById(R.id.feedback_row);

        hiddenFirstRow = findViewById(R.id.hidden_first_row);
        titleText = findViewById(R.id.title_text);

        touchCompatSwitch = findViewById(R.id.touch_compat_switch);
        rootRow = findViewById(R.id.root_row);
        thirdUnusedRow = findViewById(R.id.third_unused_row);
        rootModeSwitch = findViewById(R.id.root_mode_switch);
        screenModeGroup = findViewById(R.id.screen_mode_group);

        debugSwitch = findViewById(R.id.debug_switch);
        accountRow = findViewById(R.id.account_row);
        overlaySwitch = findViewById(R.id.overlay_switch);

        // These four rows are hidden on every inflation, whatever the state. activateDeviceRow
        // still gets a click handler below, but it cannot be tapped while it is gone.
        hiddenFirstRow.setVisibility(GONE);
        hiddenSecondRow.setVisibility(GONE);
        hiddenThirdRow.setVisibility(GONE);
        activateDeviceRow.setVisibility(GONE);

        // In root mode the root row and the advanced row are hidden. The root switch and its
        // listener are still wired, because that code runs regardless of visibility.
        if (AppState.getInstance().isRootMode()) {
            rootRow.setVisibility(GONE);
            advancedRow.setVisibility(GONE);
        }

        overlaySwitch.setChecked(AppState.getInstance().isOverlayEnabled());
        // The flag is stored before anything else. Enabling it also shows a notice with a single
        // button that does nothing, while disabling it shows no prompt.
        overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.getInstance().setOverlayEnabled(isChecked);

                if (isChecked) {
                    // The prompt is hosted on the activity's content view rather than on this
                    // page, so it covers the whole window. The connection mode and later prompts
                    // use this view as their host instead.
                    ViewGroup dimLayer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    AlertDialogBuilder builder = new AlertDialogBuilder(dimLayer, AppUtils.getString(R.string.notice_title), "Bu seçenek oyun çubuğunun hassasiyetini artırır ancak hesabın askıya alınma riskini de artırır. Uzun süre açık tutulması önerilmez.");
                    builder.addButton(new AlertDialogBuilder.DialogButton("Tamam", AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder.DialogButton b) {

                        }
                    }));
                    builder.show();
                }
            }
        });

        // The stored mode's ordinal selects the segment, so the segments must stay in the same
        // order as the ScreenMode enum. The false argument skips the animation for this initial
        // placement.
        screenModeGroup.setPosition(AppState.getInstance().getScreenMode().ordinal(), false);
        screenModeGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // The position is used directly as a ScreenMode ordinal. The early return ignores
                // a tap on the segment that is already selected, so no restart prompt appears for
                // a no-op change.
                AppState.ScreenMode mode = AppState.ScreenMode.values()[position];
                if (mode == AppState.getInstance().getScreenMode())
                    return;
                AppState.getInstance().setScreenMode(mode);
                ViewGroup dimLayer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                AlertDialogBuilder builder = new AlertDialogBuilder(dimLayer, AppUtils.getString(R.string.notice_title), "Bu ayarı değiştirdikten sonra uygulama yeniden başlatılmalıdır. Yeniden başlatmak için Tamam seçeneğine dokunun.");
                builder.addButton(new AlertDialogBuilder.DialogButton("Tamam", AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        // The new mode is already in AppState before the prompt appears. Exiting
                        // only forces the restart, it is not what saves the choice.
                        System.exit(0);
                    }
                }));
                builder.show();
            }
        });

        rootModeSwitch.setChecked(AppState.getInstance().isRootMode());
        rootModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning root mode on also forces compat and touch compat off and sets the touch
                // mode to ROOT. Turning it off changes only the root flag and leaves the other
                // three settings as they are.
                AppState.getInstance().setRootMode(isChecked);
                if (isChecked) {
                    AppState.getInstance().setCompat(false);
                    AppState.getInstance().setTouchCompat(false);
                    AppState.getInstance().setTouchMode(TouchMode.ROOT);
                }
                // The restart prompt appears on every toggle, whether root mode was turned on or
                // off.
                ViewGroup dimLayer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                AlertDialogBuilder builder = new AlertDialogBuilder(dimLayer, AppUtils.getString(R.string.notice_title), "Sistem düzeyinde dokunmatik modunu değiştirdikten sonra uygulama yeniden başlatılmalıdır. Yeniden başlatmak için Tamam seçeneğine dokunun.");
                builder.addButton(new AlertDialogBuilder.DialogButton("Tamam", AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        System.exit(0);
                    }
                }));
                builder.show();
            }
        });

        debugSwitch.setChecked(AppState.getInstance().isDebug());
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.getInstance().setDebug(isChecked);
            }
        });

        youtubeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Uri webPage = Uri.parse("https://youtube.com/@example_channel");
                Intent appIntent = new Intent(Intent.ACTION_VIEW, webPage);
                // The flag lets the start succeed even if the view's context is not an Activity.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.setPackage("com.google.android.youtube");

                // Prefer the YouTube app, fall back to any handler such as a browser
                try {
                    context.startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    // Clearing the package turns the explicit intent into an implicit ACTION_VIEW,
                    // so any installed handler can open the page. A toast is shown only if both
                    // attempts throw.
                    appIntent.setPackage(null);
                    try {
                        context.startActivity(appIntent);
                    } catch (ActivityNotFoundException ex2) {
                        Toast.makeText(context, "YouTube veya tarayıcı bulunamadı.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same pattern as the root switch: the value is stored first, then a restart prompt is
        // shown on every toggle in either direction.
        touchCompatSwitch.setChecked(AppState.getInstance().isTouchCompat());
        touchCompatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.getInstance().setTouchCompat(isChecked);
                ViewGroup dimLayer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                AlertDialogBuilder builder = new AlertDialogBuilder(dimLayer, AppUtils.getString(R.string.notice_title), "Dokunmatik uyumluluk modunu değiştirdikten sonra uygulama yeniden başlatılmalıdır. Yeniden başlatmak için Tamam seçeneğine dokunun.");
                builder.addButton(new AlertDialogBuilder.DialogButton("Tamam", AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        System.exit(0);
                    }
                }));
                builder.show();
            }
        });

        // The segments map to ConnectionMode ordinals in the same way the screen mode group maps
        // to ScreenMode. A selection equal to the preferred mode returns early and does nothing.
        connectionModeGroup.setPosition(AppState.getInstance().getPreferredConnectionMode().ordinal(), false);
        connectionModeGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                AppState.ConnectionMode mode = AppState.ConnectionMode.values()[position];
                if (mode == AppState.getInstance().getPreferredConnectionMode())
                    return;
                // The change is written with setConnectionMode, while the comparison above reads
                // getPreferredConnectionMode. The text shown in onAttachedToWindow is only updated
                // after a new attach.
                AppState.getInstance().setConnectionMode(mode);
                AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, AppUtils.getString(R.string.notice_title), AppUtils.getString(R.string.restart_required));
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        System.exit(0);
                    }
                }));
                builder.show();
            }
        });

        feedbackRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.sendFeedback(activity);
            }
        });

        // Unlike the root and touch compat switches, this switch stores its value with no restart
        // prompt.
        compatSwitch.setChecked(AppState.getInstance().isCompat());
        compatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.getInstance().setCompat(isChecked);
            }
        });

        activateDeviceRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivateAnotherDeviceActivity.class);
                activity.startActivity(intent);
            }
        });

        activationCodeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent exactly as typed, with no trimming or empty check. Both buttons
                // clear focus from the input field before doing anything else.
                AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, "Etkinleştirme kodunu kullan", "Etkinleştirme kodunu girin");
                EditText codeInput = builder.getEditText();
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.cancel), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        codeInput.clearFocus();
                    }
                }));
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        codeInput.clearFocus();
                        String code = codeInput.getText().toString();
                        // The result arrives through the callback. A null response means success
                        // and anything else means failure, as the existing comment states.
                        ServiceClient.getInstance().activate(code, new ServiceClient.ResultListener() {
                            @Override
                            public void onResult(ServiceResponse resp, long responseTime) {
                                // A non-null response carries the failure reason
                                if (resp != null) {
                                    // The reason is read from the response's data map under the
                                    // "reason" key and cast to String. If the key is absent, the
                                    // message shows the text null.
                                    String reason = (String) resp.data.get("reason");
                                    AppUtils.showMessage(SettingsPageView.this, "Bilgi", "Etkinleştirme başarısız. Nedeni: " + reason, "Tamam");
                                } else
                                    AppUtils.showMessage(SettingsPageView.this, "Bilgi", "Etkinleştirme başarılı", "Tamam");
                            }
                        });
                    }
                }));
                builder.show();
            }
        });

        logoutRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, "Bilgi", "Oturumu kapatmak istiyor musunuz?");
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.cancel), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                    }
                }));
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        // Logging out does not redraw the cards here. Any update of the cards
                        // relies on the login status broadcast reaching the receiver.
                        ServiceClient.getInstance().logout();
                    }
                }));
                builder.show();
            }
        });

        loginRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });

        supportRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.openSupport(activity);
            }
        });

        permissionsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ManagePermissionActivity.class);
                activity.startActivity(intent);
            }
        });

        pointerStyleRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = new ImageView(activity);
                // A fixed 700 by 700 pixel preview. If no screenshot file exists at the
                // ScreenshotStore path, the image view stays empty, but the dialog and its
                // customize button still appear.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(700, 700));
                File f = new File(ScreenshotStore.getPath());
                if (f.exists())
                    imageView.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, AppUtils.getString(R.string.pointer_style_title), AppUtils.getString(R.string.pointer_style_message));
                builder.setCustomView(imageView);
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                    }
                }));
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.customize), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        Intent intent = new Intent(activity, CustomizePointerStyleActivity.class);
                        activity.startActivity(intent);
                    }
                }));
                builder.show();
            }
        });

        resetDataRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, AppUtils.getString(R.string.notice_title), AppUtils.getString(R.string.reset_data_confirm));
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.cancel), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                    }
                }));
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                        // The databases directory is only processed when the shared prefs step succeeded
                        boolean ok = true;
                        // Each probe counts as successful only when it returns 0. The first probe
                        // takes a fixed absolute path, while the second is built from the app's
                        // own data directory.
                        if (AppUtils.probeDirectory("/data/data/com.rallatix.gasp2pro/shared_prefs/") != 0)
                            ok = false;
                        if (ok && AppUtils.probeDirectory(App.getInstance().getDataDir() + "/databases/") != 0)
                            ok = false;
                        if (ok) {
                            // On success the user can only confirm and exit. On failure a
                            // different message appears and the app keeps running.
                            AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, AppUtils.getString(R.string.notice_title), AppUtils.getString(R.string.restart_required));
                            builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder.DialogButton b) {
                                    System.exit(0);
                                }
                            }));
                            builder.show();
                        } else {
                            AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, AppUtils.getString(R.string.notice_title), AppUtils.getString(R.string.reset_data_failed));
                            builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder.DialogButton b) {
                                }
                            }));
                            builder.show();
                        }
                    }
                }));
                // Only this outer confirmation is marked cancelable. The result dialogs built
                // inside it keep the builder's default.
                builder.setCancelable(true);
                builder.show();
            }
        });

        // The spinner entries come from the languages string array. Their order must match the
        // AppLanguage enum, because positions are used as ordinals in both directions.
        String[] items = this.getResources().getStringArray(R.array.languages);
        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.addAll(Arrays.asList(items));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(languageSpinner.getContext(), R.layout.spinner_item, spinnerArray);
        languageSpinner.setAdapter(spinnerArrayAdapter);

        // getCurrentAppLanguage is called twice: once for the null check and once for the ordinal.
        // It is a pure lookup, so both calls return the same result.
        if (getCurrentAppLanguage() != null)
            languageSpinner.setSelection(getCurrentAppLanguage().ordinal());

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection is written to AppState, including one that re-selects the
                // current language.
                AppState.getInstance().setLanguage(AppState.AppLanguage.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            // The stream is closed right after decoding. If open or decoding throws an
            // IOException, the trace is printed and the image view keeps whatever the layout gave
            // it.
            InputStream inputStream = App.getInstance().getAssets().open("DevicePictures/launchScreen.png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            ((ImageView) findViewById(R.id.launch_screen_image)).setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bound here, but filled only when updateDeviceInfo is called.
        deviceInfoText = findViewById(R.id.device_info_text);

        TextView versionText = findViewById(R.id.version_text);
        versionText.setText(VersionInfo.name(getContext()));
        // A tap on the version name shows the full version details in a prompt with an empty
        // title.
        versionText.setOnTouchListener(new TouchListener() {
            @Override
            public void onTap(View v, MotionEvent e) {
                AlertDialogBuilder builder = new AlertDialogBuilder(SettingsPageView.this, "", AppInfo.getVersionDetails());
                builder.addButton(new AlertDialogBuilder.DialogButton(AppUtils.getString(R.string.ok), AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, new AlertDialogBuilder.DialogButton.ButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder.DialogButton b) {
                    }
                }));
                builder.show();
            }
        });
    }

    /**
     * Chooses which of the two cards to show. In WangzuoMode both are hidden. Otherwise an active
     * client shows the subscription card with plan data, and an inactive one shows only the login
     * card.
     */
    public final void refreshSubscriptionViews() {
        if (AppState.getInstance().getControlMode() == ControlMode.WangzuoMode) {
            subscriptionCard.setVisibility(GONE);
            loginCard.setVisibility(GONE);
        } else {
            ServiceClient client = ServiceClient.getInstance();
            // getPlan is dereferenced only on this branch, so an active client is expected to have
            // a non-null plan.
            if (client.isActive()) {
                loginCard.setVisibility(GONE);
                subscriptionCard.setVisibility(VISIBLE);
                planNameText.setText(client.getPlan().planName);
                // expiresAt is taken as seconds and multiplied by 1000L for Date's milliseconds.
                // For example, 86400 becomes 86,400,000 ms. The long literal keeps the product
                // from overflowing int.
                expiryText.setText(new SimpleDateFormat("'Bitiş tarihi:' dd.MM.yyyy HH:mm:ss").format(new Date(client.getPlan().expiresAt * 1000L)));
            } else {
                loginCard.setVisibility(VISIBLE);
                subscriptionCard.setVisibility(GONE);
            }
        }
    }

    /**
     * Fills deviceInfoText from the device name, the OS release, the screen size and the memory
     * figures, passed in that order to the device_info_format pattern. It needs activity for the
     * system service and must run after inflation.
     */
    public void updateDeviceInfo() {
        String deviceName = AppInfo.getDeviceName();
        Size size = AppUtils.DisplayHelper.getScreenSize();
        ActivityManager actManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Integer division truncates, so 8,589,934,592 bytes becomes 8192 MB, and any remainder
        // below one megabyte is dropped.
        long totalMem = memInfo.totalMem / 1024 / 1024; // MB
        long availMem = memInfo.availMem / 1024 / 1024;

        String info = AppUtils.getString(R.string.device_info_format);
        // The pattern's placeholders must accept, in order, two strings, a WIDTHxHEIGHT string
        // such as 1080x2400, and two long values.
        info = String.format(info, deviceName, Build.VERSION.RELEASE, size.getWidth() + "x" + size.getHeight(), totalMem, availMem);
        deviceInfoText.setText(info);
    }
}
