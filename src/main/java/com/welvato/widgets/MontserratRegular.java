/*
 * A TextView that applies the Montserrat-Regular.ttf typeface, fetched through FontCache, when it
 * is inflated from a layout. The static setCustomFont overloads let other TextViews share that
 * font.
 */
package com.welvato.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvato.R;
import com.welvato.helpers.FontCache;

public class MontserratRegular extends TextView
{

    /**
     * Views created in code through this constructor never call setCustomFont and keep the default
     * typeface.
     */
    public MontserratRegular(Context context)
    {
        super(context);
    }

    public MontserratRegular(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public MontserratRegular(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    public static void setCustomFont(TextView textView, Context ctx, AttributeSet attrs)
    {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MyTextView);

        ta.getString(0);

        setCustomFont(textView, ctx);

        // Recycling returns the TypedArray to the framework; it is invalid after this line.
        ta.recycle();
    }

    public static void setCustomFont(TextView textView, Context ctx)
    {
        String customFont = "Montserrat-Regular.ttf";
        Typeface tf = FontCache.get(customFont, ctx);

        // A null font from FontCache leaves the view's typeface unchanged.
        if (tf != null)
            textView.setTypeface(tf);
    }

}
