package com.dorvetec.ohbike.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.GUI.BaseDialog;
import com.dorvetec.ohbike.adapter.GuidePagerAdapter;
import com.dorvetec.ohbike.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen guide: the guide pages in a ViewPager and a button that closes it. Shown on the
 * first launch (isFirst true, and closing it records that the first launch is over) and again on
 * request from the web page (isFirst false).
 */
public class PromoDialog extends BaseDialog implements View.OnClickListener {

    private static final int[] GUIDE_PAGES = {
            R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private final Context mContext;
    private final boolean isFirst;

    public PromoDialog(Context context, boolean isFirst) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.isFirst = isFirst;
        super.setContentView(R.layout.promo_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<View> pages = new ArrayList<>();
        for (int drawable : GUIDE_PAGES) {
            ImageView page = new ImageView(mContext);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageResource(drawable);
            pages.add(page);
        }
        ViewPager pager = findViewById(R.id.promoPager);
        pager.setAdapter(new GuidePagerAdapter(mContext, pages));

        findViewById(R.id.promoCloseButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFirst) {
            PreferenceUtils.putPreference(mContext, "isFirstEnter1", false);
        }
        dismiss();
    }
}
