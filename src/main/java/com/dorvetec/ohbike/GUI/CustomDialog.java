/*
 * Builds dialogs around a layout the caller inflates through a Builder. The builder collects the
 * view, size, cancelable flag and an optional theme, and lets the caller set texts and click
 * listeners on the view; create() then makes a dialog from those values. On create the dialog
 * shows the view centred at the requested width and height, and when it is not cancelable it
 * ignores keys and outside touches. The builder remembers the last dialog it created, so
 * dismissDialog can close it.
 */
package com.dorvetec.ohbike.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvetec.bleeperbike.R;

public class CustomDialog extends Dialog {

    private Context context;
    private int height,width;
    private View view;
    private boolean cancelable;
    /**
     * Both constructors copy the builder's values as they stand at create(); later setter calls
     * affect only later dialogs, but the view object is shared.
     */
    private CustomDialog(Builder builder) {
        super(builder.context );
        context = builder.context;
        height = builder.height;
        width = builder.width;
        cancelable = builder.cancelable;
        view = builder.view;
    }
    private CustomDialog(Builder builder,int themeResId){
        super(builder.context, themeResId );
        context = builder.context;
        height = builder.height;
        width = builder.width;
        cancelable = builder.cancelable;
        view = builder.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder's view may still sit in the window of a dialog it created before.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
        setCanceledOnTouchOutside(cancelable);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Used as given, so the builder's default of 0 applies when setHeight or setWidth was
        // never called.
        attributes.height = height;
        attributes.width = width;
        //将属性设置给窗体
        window.setAttributes(attributes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When not cancelable, every key, including back, is consumed.
        if(!cancelable){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    public static final class Builder {
        private Context context;
        private int height,width;
        private View view;
        private boolean cancelable;
        /**
         * -1 means no theme, so create uses the single-argument constructor.
         */
        private int themeResId = -1;
        private CustomDialog dialog;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setViewLayout (int layout){
            // Inflated with a null parent, so the root's layout attributes from the XML are not
            // applied; this must be called before any method that looks up views.
            view = LayoutInflater.from(context).inflate(layout,null );
            return this;
        }
        public Builder setHeight(int height){
            this.height = height;
            return this;
        }
        public Builder setWidth(int width){
            this.width = width;
            return this;
        }
        public Builder setTheme(int themeResId){
            this.themeResId = themeResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }
        /**
         * Needs a layout that contains both score text views; each text joins two string
         * resources.
         */
        public Builder setScoreTitles(){
            TextView title = view.findViewById(R.id.dialog_score_title );
            TextView subtitle = view.findViewById(R.id.dialog_score_subtitle );
            title.setText(context.getString(R.string.googleplay_score_title) + context.getString(R.string.googleplay_score_title_name));
            subtitle.setText(context.getString(R.string.googleplay_score) + context.getString(R.string.googleplay_score_play));
            return this;
        }
        public Builder setClickListener ( int id,View.OnClickListener listener){
            view.findViewById(id ).setOnClickListener(listener);
            return this;
        }
        /**
         * Does nothing until create has run; afterwards it dismisses the most recently created
         * dialog.
         */
        public Builder dismissDialog (){
            if(dialog != null){
                dialog.dismiss();
            }
            return this;
        }

        public Builder setTexts(int[]ids,String[]texts){
            int length = ids.length;
            // Missing ids and views that are not TextViews are skipped; texts is indexed only for
            // matches, so ids {a, b} with texts {"x"} fails at i = 1 only if b is a TextView.
            for(int i = 0;i < length;i++){
                View v = view.findViewById(ids[i]);
                if(v instanceof TextView){
                    ((TextView)v).setText(texts[i]);
                }
            }
            return this;
        }

        public CustomDialog create(){

            // Each call builds a new dialog that shares the same inflated view; the one shown
            // last takes it over.
            if(themeResId != -1){
                dialog = new CustomDialog(this,themeResId);
            }else {
                dialog = new CustomDialog(this);
            }
            return dialog;
        }

    }
}
