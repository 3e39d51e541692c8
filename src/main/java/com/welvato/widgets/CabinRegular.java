/*
 * A TextView that switches to the Cabin-Regular.ttf typeface from FontCache when it is inflated
 * with layout attributes. The static helpers give any other TextView the same font.
 */
package com.welvato.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvato.R;
import com.welvato.helpers.FontCache;

public class CabinRegular extends TextView
{

    /**
     * Built from code with no attributes, the view keeps the default typeface, because
     * setCustomFont is not called here.
     */
    public CabinRegular(Context context)
    {
        super(context);
    }

    public CabinRegular(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public CabinRegular(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    public static void setCustomFont(TextView textView, Context ctx, AttributeSet attrs)
    {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MyTextView);

        ta.getString(0);

        setCustomFont(textView, ctx);

        // Returns the styled-attribute array to the framework; it must not be read after this
        // call.
        ta.recycle();
    }

    public static void setCustomFont(TextView textView, Context ctx)
    {
        String customFont = "Cabin-Regular.ttf";
        Typeface tf = FontCache.get(customFont, ctx);

        // A null result from FontCache leaves the current typeface as it is.
        if (tf != null)
            textView.setTypeface(tf);
    }
}
