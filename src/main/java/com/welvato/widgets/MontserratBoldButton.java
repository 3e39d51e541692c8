/*
 * A Button that uses the Montserrat-Bold.ttf typeface from FontCache when it is inflated with
 * attributes. The helpers take a TextView, which Button extends, so any text view can be given the
 * same font through them.
 */
package com.welvato.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.welvato.R;
import com.welvato.helpers.FontCache;

public class MontserratBoldButton extends Button
{

    /**
     * The font is applied only by the constructors that receive an AttributeSet; this one leaves
     * the default typeface.
     */
    public MontserratBoldButton(Context context)
    {
        super(context);
    }

    public MontserratBoldButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public MontserratBoldButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    public static void setCustomFont(TextView textView, Context ctx, AttributeSet attrs)
    {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MyTextView);

        ta.getString(0);

        setCustomFont(textView, ctx);

        // The array is recycled once the typeface is set and must not be used afterwards.
        ta.recycle();
    }

    public static void setCustomFont(TextView textView, Context ctx)
    {
        String customFont = "Montserrat-Bold.ttf";
        Typeface tf = FontCache.get(customFont, ctx);

        // The typeface is set only when FontCache returns a non-null font.
        if (tf != null)
            textView.setTypeface(tf);
    }

}
