/*
 * Restyles an existing home screen view in place and keeps its connection banner current. install
 * pulls a button, a click listener and the hosting activity out of public fields of the root view
 * by reflection. It then recolours the tree, rearranges the activation card and the banner, and
 * turns the primary button into a passive label with device art. The root is kept in a static weak
 * reference, so refreshHome can re-run install and postScorpionBanner can queue this class as a
 * Runnable that only redraws the banner. The layout steps check the current view structure first,
 * so repeated installs leave views that were already rearranged alone.
 */
package com.belnevio.connectivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnotro.jyandroid.ForegroundService.MainService;
import com.pelnotro.jyandroid.MainApp.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class ConnectionsUi implements Runnable
{
    /**
     * Weak, so the remembered root never keeps a destroyed screen alive. It stays null until
     * install gets past its lookups and null checks, and once the view is collected every user of
     * it returns without doing anything.
     */
    private static WeakReference<View> homePage;

    /**
     * Instances carry no state; postScorpionBanner creates one only to hand run to a Handler.
     */
    private ConnectionsUi() {}

    public static void install(View root)
    {
        try
        {
            Class<?> viewClass = root.getClass();
            // getField resolves only public fields, inherited ones included. A missing field
            // throws NoSuchFieldException, which the catch below swallows, so install stops
            // quietly at that point and keeps whatever it has already changed.
            Button connectionButton = (Button)viewClass.getField("h7").get(root);
            View.OnClickListener startService = (View.OnClickListener)viewClass.getField("j7").get(root);
            Activity activity = (Activity)viewClass.getField("R6").get(root);
            // Without the button or the activity the screen is left untouched.
            if (connectionButton == null || activity == null) return;

            ConnectionClient.initialize(activity);
            if (activity instanceof MainActivity) DesignSettings.addNav((MainActivity)activity);
            applyHomeColors(root);
            layoutActivationCard(root);
            if (activity instanceof MainActivity)
            {
                // The activation button is given a kind 2 DesignSettingsClick, which opens
                // ConnectionActivity.showActivation in place of any handler set by the layout.
                View licenseActivate = root.findViewById(R.id.license_activate);
                if (licenseActivate != null)
                    licenseActivate.setOnClickListener(new DesignSettingsClick((MainActivity)activity, 2, 0));
            }
            // The root is remembered only here, after the reflective lookups have succeeded, so
            // refreshHome and the banner runnable only ever work on a screen that install has
            // reached this far.
            homePage = new WeakReference<View>(root); connectionButton.setText("Scorpion 2Pro");
            applyConnectionArt(connectionButton, 0, true);
            // Every input path is cleared and the pressed-state visuals (animator, elevation,
            // background, foreground, tint) are removed. The button then shows text and art but
            // never reacts to touch or focus.
            connectionButton.setOnClickListener(null); connectionButton.setClickable(false); connectionButton.setFocusable(false);
            connectionButton.setLongClickable(false); connectionButton.setPressed(false); connectionButton.setStateListAnimator(null);
            connectionButton.setElevation(0f); connectionButton.setTranslationZ(0f); connectionButton.setBackgroundColor(0);
            // fitScorpionBanner changes the layout only on the first call, while
            // renderScorpionBanner sets the text and photo on every install.
            connectionButton.setForeground(null); connectionButton.setBackgroundTintList(null); fitScorpionBanner(root); renderScorpionBanner(root);
            // This field is looked up last. If it is missing, all earlier changes stay applied and
            // only this second button keeps its listeners.
            TextView manualButton = (TextView)viewClass.getField("i7").get(root);
            if (manualButton != null)
            {
                manualButton.setOnClickListener(null); manualButton.setOnLongClickListener(null); manualButton.setClickable(false);
                manualButton.setLongClickable(false); manualButton.setFocusable(false);
            }
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {}
    }

    /**
     * Passes its arguments on to show in a different order.
     */
    private static void openTransportDialog(Activity activity,
                                            View.OnClickListener startService, View button)
    {
        show(activity, button, startService);
    }

    /**
     * Builds the connection-method dialog: a scrolling column with a branded title, one row per
     * entry in items, then the Plus upgrade section. Picking row 0 dismisses the dialog, stores
     * mode 0 through ConnectionClient.select, and then forwards the click to startService with the
     * original button as its view.
     */
    private static void show(Activity activity, View button, View.OnClickListener startService)
    {
        LinearLayout layout = ConnectionActivity.column(activity, 22); layout.setBackgroundColor(0xFFFFCC50);
        TextView title = ConnectionActivity.text(activity, "GASP 2 • Bağlantı yöntemi", 21, 0xFF151516, true);
        ConnectionActivity.addBrandLogo(title); layout.addView(title); ScrollView scroll = new ScrollView(activity); scroll.setFillViewport(true); scroll.addView(layout);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(scroll).create();
        String[] items = {"Mevcut adaptör"};
        for (int index = 0; index < items.length; index++)
        {
            // A row is highlighted when its index equals the stored mode; with a single item, only
            // mode 0 highlights anything.
            String item = items[index]; boolean selected = index == ConnectionClient.selectedMode();
            Button row = ConnectionActivity.button(activity, item, selected);
            row.setBackground(ConnectionActivity.background(selected ? 0xFFFFCC00 : 0xFFFFF4CD, 14, 0xFFFF9200));
            row.setTextColor(0xFF151516);
            // The index doubles as the art mode, so row 0 gets the device picture, 47dp wide, on
            // its end side.
            applyConnectionArt(row, index, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConnectionActivity.dp(activity, 58));
            // The index is copied into a final local because the lambda cannot capture the
            // changing loop variable.
            params.topMargin = ConnectionActivity.dp(activity, 14); layout.addView(row, params); final int rowIndex = index;
            row.setOnClickListener(click ->
            {
                // Clicks on any other index are ignored.
                if (rowIndex == 0)
                {
                    // The mode is stored before startService is invoked, so it is already saved
                    // when that handler runs.
                    dialog.dismiss(); ConnectionClient.select(activity, rowIndex);
                    if (startService != null) startService.onClick(button);
                }
            });
        }
        // The Plus section goes below the rows. The window background is replaced after show, and
        // only if the dialog has a window.
        PlusUpgradeClick.add(activity, layout); dialog.show();
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(ConnectionActivity.background(0xFFFFCC50, 24, 0xFF151516));
    }

    /**
     * Loads the asset for the mode (0 device photo, 1 hub, 2 Bluetooth) and attaches it as a
     * compound drawable: at the start for the primary button, at the end for dialog rows. Any
     * other mode, an asset that cannot be opened, or an image that does not decode leaves the
     * button unchanged.
     */
    static void applyConnectionArt(Button button, int mode, boolean primary)
    {
        String asset;
        int logicalDp;
        switch (mode)
        {
            case 1: asset = "gasp_connection/hub.png"; logicalDp = 78; break;
            case 2: asset = "gasp_connection/bluetooth.png"; logicalDp = 74; break;
            case 0: asset = "DevicePictures/moxie2pro.jpg"; logicalDp = 47; break;
            default: return;
        }
        // The primary button replaces the table size with smaller art: 53dp for the hub and 37dp
        // for every other mode.
        if (primary) logicalDp = mode == 1 ? 53 : 37;
        try (InputStream input = button.getContext().getAssets().open(asset))
        {
            Bitmap image = BitmapFactory.decodeStream(input);
            if (image == null) return;
            Context context = button.getContext(); Resources resources = context.getResources();
            BitmapDrawable icon = new BitmapDrawable(resources, image);
            int dp = ConnectionActivity.dp(context, logicalDp);
            // Width is fixed and height follows the image's aspect ratio by integer division: 37dp
            // at density 2 is 74 px, so a 200x100 image gets bounds of 74 by 37 px. The bounds
            // must be set first because setCompoundDrawables uses the drawable's existing bounds.
            icon.setBounds(0, 0, dp, dp * image.getHeight() / image.getWidth()); if (primary) button.setCompoundDrawables(icon, null, null, null); else button.setCompoundDrawables(null, null, icon, null); button.setCompoundDrawablePadding(ConnectionActivity.dp(context, 6));
        }
        catch (IOException ignored) {}
    }

    /**
     * Walks the whole tree depth first and recolours views by id; views with other ids are only
     * descended into.
     */
    private static void applyHomeColors(View view)
    {
        int selected = 0xFFFFCC00, green = 0xFF128C7D;
        switch (view.getId())
        {
            // There is no break here: after its height is forced to 78dp, this case falls through
            // and also gets the first tint.
            case R.id.bottom_app_content_photo_mounting_method:
            {
                int height = ConnectionActivity.dp(view.getContext(), 78);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // setLayoutParams runs only when the height differs, so repeat installs do not
                // request another layout.
                if (params != null && params.height != height) { params.height = height; view.setLayoutParams(params); }
            }
            case R.id.music_list_bottom_detail_view_button_previous:
                view.setBackgroundTintList(ColorStateList.valueOf(selected)); break;
            // The two shortcut buttons share white text and the second tint; the text colour is
            // applied only when the view is a TextView.
            case R.id.user_defined_app_detail_view_button_create_shortcut:
            case R.id.user_defined_app_detail_view_button_delete_shortcut:
                if (view instanceof TextView) ((TextView)view).setTextColor(0xFFFFFFFF);
                view.setBackgroundTintList(ColorStateList.valueOf(green)); break;
            default: break;
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for (int index = 0, count = group.getChildCount(); index < count; index++)
                applyHomeColors(group.getChildAt(index));
        }
    }

    /**
     * Moves the activation button and its description out of the card into a new horizontal row
     * inside it. The description comes first and takes the spare width; the button follows at a
     * fixed 32dp height. This happens only while both are still direct children of the card, so
     * after the first run the method returns without changes.
     */
    private static void layoutActivationCard(View root)
    {
        View card = root.findViewById(R.id.music_list_bottom_detail_view_button_previous);
        if (card == null) return;
        // A card that is not a ViewGroup throws ClassCastException here, which install's catch
        // absorbs.
        ViewGroup group = (ViewGroup)card;
        View activate = group.findViewById(R.id.license_activate), copy = group.findViewById(R.id.license_detail);
        if (activate == null || copy == null
            || activate.getParent() != group || copy.getParent() != group) return;
        Context context = root.getContext(); LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL); int paddingX = ConnectionActivity.dp(context, 10);
        int paddingY = ConnectionActivity.dp(context, 4); row.setPadding(paddingX, paddingY, paddingX, paddingY);
        // Both views are detached before being added to the row. The card is switched to wrap its
        // content so it grows with the row.
        group.removeView(activate); group.removeView(copy); ViewGroup.LayoutParams size = group.getLayoutParams(); size.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The row gets ConstraintLayout params at the card's full width.
        group.setLayoutParams(size); group.addView(row, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        copyParams.setMarginEnd(paddingX); row.addView(copy, copyParams);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ConnectionActivity.dp(context, 32)); row.addView(activate, buttonParams);
    }

    /**
     * Queues a banner refresh on the handler only while the home view is still reachable; run
     * checks again because the view can go away before the post executes.
     */
    static void postScorpionBanner(Handler handler)
    {
        if (homePage != null && homePage.get() != null) handler.post(new ConnectionsUi());
    }

    /**
     * Re-runs the full install on the remembered root, as DesignSettingsClick does after a mode
     * change; with no remembered root it does nothing.
     */
    static void refreshHome()
    {
        if (homePage != null)
        {
            View view = homePage.get();
            if (view != null) install(view);
        }
    }

    /**
     * Shows the card and switches the activation button between the activated and not-activated
     * looks. The button's current text colour serves as the state marker: when it already equals
     * the target colour, the method returns before touching tint, text or clickability. A colour
     * set to the same value anywhere else therefore counts as already rendered.
     */
    public static void renderActivation(View card, boolean activated)
    {
        if (card == null) return;
        // The card is made visible even when the button is not found.
        card.setVisibility(View.VISIBLE); TextView licenseButton = card.findViewById(R.id.license_activate);
        if (licenseButton == null) return;
        int textColor = activated ? 0xFFFFFFFF : 0xFF151515;
        if (textColor == licenseButton.getCurrentTextColor()) return;
        licenseButton.setTextColor(textColor); licenseButton.setBackgroundTintList(ColorStateList.valueOf(activated ? 0xFF128C7D : 0xFFFFED9A));
        TextView detail = card.findViewById(R.id.license_detail);
        if (activated)
        {
            // Activated: the button stops taking clicks, and the description, if present, gets the
            // fixed activated text.
            licenseButton.setText("Etkinleştirildi"); licenseButton.setClickable(false);
            if (detail != null) detail.setText("Uygulama etkin."); return;
        }
        // Not activated: both texts come from resources and clicks are allowed again.
        licenseButton.setText(R.string.main_helper_activate_button_text); licenseButton.setClickable(true);
        if (detail != null) detail.setText(R.string.gasp_plus_activate_detail);
    }

    /**
     * Turns the banner from a vertical stack into a horizontal row with a fixed 90 by 64dp picture
     * and a label that takes the rest. Every view type and layout-params type is checked first,
     * and any mismatch returns before anything changes. A row that is already horizontal also
     * returns, so later installs do not apply this again.
     */
    private static void fitScorpionBanner(View view)
    {
        View banner = view.findViewById(R.id.bottom_app_content_device_guy_pics); if (!(banner instanceof LinearLayout)) return;
        LinearLayout row = (LinearLayout)banner; if (row.getOrientation() == LinearLayout.HORIZONTAL) return;
        View imageView = view.findViewById(R.id.bottom_app_content_device_connect_status_description); if (!(imageView instanceof ImageView)) return;
        ImageView image = (ImageView)imageView; View textView = view.findViewById(R.id.bottom_app_content_photo_viewing_method); if (!(textView instanceof TextView)) return;
        TextView text = (TextView)textView; ViewParent parent = image.getParent(); if (!(parent instanceof View)) return;
        View wrapper = (View)parent; ViewGroup.LayoutParams rowParams = row.getLayoutParams();
        if (!(rowParams instanceof ConstraintLayout.LayoutParams)) return;
        ConstraintLayout.LayoutParams constraints = (ConstraintLayout.LayoutParams)rowParams; ViewGroup.LayoutParams wrapperParams = wrapper.getLayoutParams();
        if (!(wrapperParams instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)wrapperParams; ViewGroup.LayoutParams textParams = text.getLayoutParams();
        if (!(textParams instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams)textParams; Context context = view.getContext();
        row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        // A width of 0 in a ConstraintLayout means match constraints, so the row stretches between
        // its constraints, and its height fills the parent.
        constraints.endToStart = R.id.bottom_app_content_restore_funtion_button_list; constraints.width = 0; constraints.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        constraints.setMarginEnd(ConnectionActivity.dp(context, 4)); row.setLayoutParams(constraints);
        imageParams.width = ConnectionActivity.dp(context, 90); imageParams.height = ConnectionActivity.dp(context, 64);
        // A label width of 0 with weight 1 lets the label take the space left after the 90dp
        // picture wrapper.
        imageParams.weight = 0f; wrapper.setLayoutParams(imageParams); labelParams.width = 0; labelParams.weight = 1f;
        text.setLayoutParams(labelParams); text.setTextSize(12f); text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Connected means a MainService instance exists and reports a non-null connection; a
     * RuntimeException from either call counts as not connected.
     */
    private static boolean isScorpionConnected()
    {
        try
        {
            MainService service = MainService.getInstance(); return service != null && service.getConnection() != null;
        }
        catch (RuntimeException ignored)
        {
            return false;
        }
    }

    /**
     * Sets the status label, shows the picture wrapper only while connected, and loads the device
     * picture at most once.
     */
    private static void renderScorpionBanner(View view)
    {
        boolean connected = isScorpionConnected();
        View textView = view.findViewById(R.id.bottom_app_content_photo_viewing_method);
        if (textView instanceof TextView)
        {
            TextView banner = (TextView)textView; String state = connected ? "Bağlandı" : "Bağlantı bekleniyor";
            // Text and visibility are written only when they change, since this runs every time
            // the banner is posted.
            if (!TextUtils.equals(state, banner.getText())) banner.setText(state);
        }
        View imageView = view.findViewById(R.id.bottom_app_content_device_connect_status_description);
        if (!(imageView instanceof ImageView)) return;
        ImageView image = (ImageView)imageView; ViewParent parent = image.getParent();
        if (!(parent instanceof View)) return;
        View wrapper = (View)parent;
        int photoVisibility = connected ? View.VISIBLE : View.GONE;
        if (photoVisibility != wrapper.getVisibility()) wrapper.setVisibility(photoVisibility);
        if (!connected) return;
        // The tag records which asset is showing; when that tag and a drawable are both present,
        // the load is skipped. If draw returns null the tag stays unset, so the next call tries
        // again.
        if ("DevicePictures/moxie2pro.jpg".equals(image.getTag()) && image.getDrawable() != null) return;
        Drawable drawable = DesignSettings.draw(view.getContext(), "DevicePictures/moxie2pro.jpg");
        if (drawable != null)
        {
            image.setImageDrawable(drawable); image.setTag("DevicePictures/moxie2pro.jpg");
        }
    }

    @Override public void run()
    {
        if (homePage == null) return;
        // Runs on the handler's thread; a view that is no longer attached to a window gets no
        // update.
        View view = homePage.get(); if (view == null || !view.isAttachedToWindow()) return;
        renderScorpionBanner(view);
    }
}
