/*
 * Applies Typekit fonts to newly created views: only TextViews change, and each is marked with the
 * R.id.typekit tag so later passes skip it. A font named by the first attribute of the Typekit
 * styleable wins. Otherwise the view's current bold or italic state picks the matching Typekit
 * style. Text that already carries StyleSpans is rebuilt with TypekitSpans so inline bold and
 * italic runs get a matching face.
 */
package com.tsengvn.typekit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class TypekitFactory  {
    /**
     * Returns the view it was given, possibly with a new typeface, and null for null input.
     */
    public View onViewCreated(View view, String name, View parent, Context context, AttributeSet attributeSet) {
        if (view == null) {
            return null;
        }
        if (view instanceof TextView) {
            applyFontForTextView(context, attributeSet, (TextView) view);
        }
        return view;
    }

    private void applyFontForTextView(Context context, AttributeSet attrs,
                                      TextView textView) {
        // The tag is set only at the end, so a view passed in again keeps the font chosen the
        // first time.
        if (textView.getTag(R.id.typekit) != null) {
            return;
        }
        Typekit tf = Typekit.getInstance();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Typekit); // resolve attrs from xml file
        // Index 0 is the only attribute read; an empty or missing value falls through to
        // style-based selection.
        String typekitAttr = (a != null) ? a.getString(0) : null;
        if (!TextUtils.isEmpty(typekitAttr)) {
            textView.setTypeface(tf.get(typekitAttr));
        } else {
            Typeface typefaceORG = textView.getTypeface();
            // A typeface that is neither bold nor italic, or no typeface at all, maps to
            // Style.Normal.
            if (typefaceORG != null && (typefaceORG.isBold() || typefaceORG.isItalic())) {
                if (typefaceORG.isBold() && typefaceORG.isItalic()) {
                    textView.setTypeface(tf.get(Typekit.Style.BoldItalic));
                } else if (typefaceORG.isBold()) {
                    textView.setTypeface(tf.get(Typekit.Style.Bold));
                } else {
                    textView.setTypeface(tf.get(Typekit.Style.Italic));
                }
            } else {
                textView.setTypeface(tf.get(Typekit.Style.Normal));
            }

            // build spannable
            if (textView.getText() instanceof Spanned) {
                Spanned s = (Spanned) textView.getText();
                StyleSpan[] spans = s.getSpans(0, s.length(), StyleSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
                // A NORMAL span over the whole text sets the base face, and the per-style spans
                // added after it cover their own ranges; EXCLUSIVE_INCLUSIVE lets text typed at a
                // span's end take on that span.
                ssb.setSpan(new TypekitSpan(Typeface.NORMAL, tf),0,s.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // StyleSpans with any other style value add nothing, and the original spans stay
                // in ssb because the builder copies the text with its spans.
                if (spans != null && spans.length > 0) {
                    for (StyleSpan span : spans) {
                        final int start = s.getSpanStart(span); //get original style span position
                        final int end = s.getSpanEnd(span);
                        if (span.getStyle() == Typeface.BOLD) {
                            ssb.setSpan(new TypekitSpan(Typeface.BOLD, tf), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (span.getStyle() == Typeface.BOLD_ITALIC) {
                            ssb.setSpan(new TypekitSpan(Typeface.BOLD_ITALIC, tf), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (span.getStyle() == Typeface.ITALIC) {
                            ssb.setSpan(new TypekitSpan(Typeface.ITALIC, tf),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                textView.setText(ssb);
            }
        }
        // The TypedArray is recycled on both branches before the view is tagged.
        if (a != null){
            a.recycle();
        }
        textView.setTag(R.id.typekit, true);
    }

    /**
     * This overload leaves the view untouched.
     */
    public View onViewCreated(View view, Context context, AttributeSet attributeSet) {
        return view;
    }
}
