package com.dorvetec.ohbike.GUI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.activity.PromoDialog;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.PreferenceUtils;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

/**
 * Full-screen dialog that displays an ad image.
 *
 * <p>The image is loaded from the path stored under "ad_picture_url"; if none is stored
 * or it cannot be decoded, a bundled drawable is shown instead.
 *
 * <p>The dialog is closed by one of the skip buttons or automatically after 15 seconds.
 * Which skip button is visible depends on the app variant. When promos are enabled,
 * a PromoDialog is shown on closing.
 */
public class AdPageDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so a change applies to every instance scheduled afterwards.
     */
    private static int displayDurationMs = 15000; // Default 15 seconds

    private Context mContext;
    private ImageView adImage;
    private Button skipButton;
    private Button leftSkipButton;
    private boolean promoEnabled;  // Controls PromoDialog display
    private Handler handler;        // Used to schedule auto-dismiss
    private Runnable runnable;      // Auto-dismiss task
    private Bitmap adBitmap;        // Current ad bitmap (for cleanup)

    /**
     * Creates an ad page dialog.
     *
     * @param mContext Activity context
     * @param promoEnabled If true, shows PromoDialog after ad dismissal
     */
    public AdPageDialog(Context mContext, boolean promoEnabled) {
        super(mContext, R.style.Dialog);
        this.mContext = mContext;
        this.promoEnabled = promoEnabled;

        // Set custom ad page layout
        super.setContentView(R.layout.ad_page_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate applies the full-screen window layout before the views are bound.
        super.onCreate(savedInstanceState);

        // Bind views
        adImage = findViewById(R.id.adPageImg);
        skipButton = findViewById(R.id.adSkipButton);
        leftSkipButton = findViewById(R.id.adLeftSkipButton);

        // Set listeners
        leftSkipButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // Load ad content, falling back to the bundled image
        String adPagePic = (String) PreferenceUtils.getPreference(mContext, "ad_picture_url", "");
        // An empty path, including the default when nothing was stored, uses the bundled image
        // without starting a background decode. It is decoded into a bitmap of this dialog's own,
        // as onStop recycles the shown bitmap; the resources' cached one is shared by every user.
        if(TextUtils.isEmpty(adPagePic)) {
            Drawable adPage = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ad_page_image));
            adImage.setImageDrawable(adPage);
        }else{
            loadAdImage(adPagePic);
        }

        // Configure skip button (variant-specific)
        if (isRegionalVariant) {
            // Exactly one of the two skip buttons stays visible; both share this listener.
            skipButton.setVisibility(View.GONE);
        } else {
        leftSkipButton.setVisibility(View.GONE);
    }
    }

    /**
     * Handles clicks on the skip buttons.
     * Dismisses dialog and optionally shows PromoDialog.
     */
    @Override
    public void onClick(View v) {
        // The auto-dismiss runnable is not cancelled here. dismiss() leads to onStop, which
        // removes it before it can fire.
        if (promoEnabled) {
            new PromoDialog(mContext, promoEnabled).show();
        }
        this.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancel auto-dismiss timer
        if (handler != null && runnable != null) {
            // Clearing both lets a later show() build a fresh handler and runnable.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }

        // Release bitmap resources to avoid memory leak
        try {
            if (adBitmap != null && !adBitmap.isRecycled()) {
                adBitmap.recycle();
                adBitmap = null;
            }
            // The cast assumes a BitmapDrawable. Any other drawable throws ClassCastException,
            // which the catch absorbs, skipping the rest of the cleanup.
            if (adImage != null && adImage.getDrawable() != null) {
                Bitmap iconBitmap = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
                // Detaching the drawable before recycling keeps the view from drawing a recycled
                // bitmap.
                adImage.setImageDrawable(null);
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    iconBitmap.recycle();
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ad page dialog, only from WXEntryActivity and at most 3 times in total.
     *
     * <p>The show count is stored under "adPageShowNumber".
     * Auto-dismisses after 15 seconds unless user interacts.
     */
    @Override
    public void show() {
        // With any other context, or null, show() does nothing and the counter stays unchanged.
        if(mContext != null && mContext instanceof WXEntryActivity){
            // The default 1 counts the first show. Stored values 1, 2 and 3 show the dialog; 4 and
            // above return early, giving three shows in total.
            int showNumber = (int) PreferenceUtils.getPreference(mContext, "adPageShowNumber", 1);
            if(showNumber > 3){
                return;
            }else{
                super.show();
                scheduleAutoDismiss();
                PreferenceUtils.putPreference(mContext, "adPageShowNumber",showNumber + 1);
            }
        }
    }

    /**
     * Schedules automatic dismissal after display duration.
     * Also shows PromoDialog if promos are enabled.
     */
    private void scheduleAutoDismiss() {
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Show promo dialog after ad page if enabled
                    if (promoEnabled) {
                        new PromoDialog(mContext, promoEnabled).show();
                    }
                    // Dismissing triggers onStop, which clears the timer and releases the bitmaps.
                    AdPageDialog.this.dismiss();
                }
            };
        }
        handler.postDelayed(runnable, displayDurationMs); // Auto-dismiss after 15 seconds
    }

    /**
     * Decodes the ad image off the UI thread and displays it,
     * or the bundled image if decoding fails.
     *
     * @param imagePath path of the ad image
     */
    private void loadAdImage(String imagePath) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null result means the decode failed and selects the bundled image below.
                final Bitmap bitmap = ActivityUtil.decodeBitmap(imagePath,1080,1920);

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logDebug("dwefrgt3g3==", String.valueOf(bitmap)+"adpage");
                        if (bitmap != null) {
                            // This bitmap is not kept in adBitmap; onStop reaches it through the
                            // ImageView's drawable instead.
                            adImage.setImageBitmap(bitmap);

                        }else{
                            Drawable adPage = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ad_page_image));
                            adImage.setImageDrawable(adPage);
                        }
                    }
                });

            }
        });
    }



}
