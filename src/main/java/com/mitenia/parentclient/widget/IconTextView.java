/*
 * A compound view that inflates an icon-and-text layout into itself and lets callers set the image
 * and label. Each constructor calls initView, which inflates R.layout.icontextview and looks up
 * the icon_img ImageView and icon_text TextView. The setters write straight to those two children,
 * so they depend on initView having run, which every constructor ensures. show makes the view
 * visible if it is not already.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;

public class IconTextView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;
    private Paint paint;

    public IconTextView(Context context) {
        super(context);
        initView(context);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }



    public IconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {

        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below search inside this view.
        LayoutInflater.from(context).inflate(R.layout.icontextview,this);
        imageView = (ImageView) this.findViewById(R.id.icon_img);
        textView = (TextView) this.findViewById(R.id.icon_text);



    }

    public void setImageView(Drawable drawable){
        imageView.setImageDrawable(drawable);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextView(String text){
        textView.setText(text);

    }

    public void setContent(Drawable drawable,String text){
        imageView.setImageDrawable(drawable);
        textView.setText(text);

    }

    public void show(){
        // Skips the setVisibility call when the view is already visible.
        if (this.getVisibility()!=VISIBLE){
            this.setVisibility(VISIBLE);
        }

    }

}
