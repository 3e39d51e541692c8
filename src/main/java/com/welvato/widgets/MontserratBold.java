/*
 * A TextView that takes the Montserrat-Bold.ttf typeface from FontCache when it is inflated from
 * XML. Its static setCustomFont overloads can be called on any TextView to apply the same font.
 */
package com.welvato.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvato.R;
import com.welvato.helpers.FontCache;

public class MontserratBold extends TextView
{

    /**
     * Without attributes, no font is applied, so views made this way in code show the default
     * typeface.
     */
    public MontserratBold(Context context)
    {
        super(context);
    }

    public MontserratBold(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public MontserratBold(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    public static void setCustomFont(TextView textView, Context ctx, AttributeSet attrs)
    {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MyTextView);

        ta.getString(0);

        setCustomFont(textView, ctx);

        // Recycling after the font is set hands the TypedArray back to the framework's pool.
        ta.recycle();
    }

    public static void setCustomFont(TextView textView, Context ctx)
    {
        String customFont = "Montserrat-Bold.ttf";
        Typeface tf = FontCache.get(customFont, ctx);

        // When FontCache gives null, the view keeps its existing typeface.
        if (tf != null)
            textView.setTypeface(tf);
    }

}
