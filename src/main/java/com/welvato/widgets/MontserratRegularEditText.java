/*
 * An EditText that shows its text in the Montserrat-Regular.ttf typeface from FontCache when it is
 * inflated with layout attributes. Because EditText extends TextView, the static helpers can also
 * set this font on any other TextView.
 */
package com.welvato.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.welvato.R;
import com.welvato.helpers.FontCache;

public class MontserratRegularEditText extends EditText
{

    /**
     * Only the constructors that take attributes apply the custom font; this one keeps the default
     * typeface.
     */
    public MontserratRegularEditText(Context context)
    {
        super(context);
    }

    public MontserratRegularEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public MontserratRegularEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    public static void setCustomFont(TextView textView, Context ctx, AttributeSet attrs)
    {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MyTextView);

        ta.getString(0);

        setCustomFont(textView, ctx);

        // The attribute array is handed back to the framework after use and must not be touched
        // again.
        ta.recycle();
    }

    public static void setCustomFont(TextView textView, Context ctx)
    {
        String customFont = "Montserrat-Regular.ttf";
        Typeface tf = FontCache.get(customFont, ctx);

        // If FontCache returns null, the field keeps its current typeface.
        if (tf != null)
            textView.setTypeface(tf);
    }

}
