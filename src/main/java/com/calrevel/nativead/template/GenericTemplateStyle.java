/*
 * Base class for native ad template styles. Each subclass supplies a layout, a default set of view
 * options (ad, icon, media) and a default set of text options (title, body, call-to-action). The
 * constructor fills the fields from those defaults. One init overload builds a subclass by
 * reflection from a TemplateStyle constant. The other reads a TypedArray, chooses the style by
 * index, and overrides colors, sizes, bold flags and typefaces only where an attribute is present.
 */
package com.calrevel.nativead.template;

import android.content.Context;
import android.content.res.TypedArray;

import java.lang.reflect.Constructor;

import app.viewoptionbuilder.TextOptions;
import app.viewoptionbuilder.TypefaceSpec;
import app.viewoptionbuilder.ViewOptions;

import com.calrevel.CalreVelLogger;

public abstract class GenericTemplateStyle {
    protected Context context;
    protected TemplateStyle style;
    protected TextOptions bodyOptions;
    protected TextOptions ctaOptions;
    protected TextOptions titleOptions;
    protected int layout;
    protected ViewOptions adViewOptions;
    protected ViewOptions iconOptions;
    protected ViewOptions mediaViewOptions;

    /**
     * These abstract methods run from the base constructor, before any subclass field
     * initializers, so the defaults must not rely on subclass instance fields.
     */
    protected GenericTemplateStyle(Context context) {
        this.context = context;

        adViewOptions = defaultAdViewOptions();
        bodyOptions = defaultBodyOptions();
        ctaOptions = defaultCtaOptions();
        iconOptions = defaultIconOptions();
        layout = getLayout();
        mediaViewOptions = defaultMediaViewOptions();
        titleOptions = defaultTitleOptions();
    }

    /**
     * Returns null when the style attribute is absent or on any error; other attributes never
     * change which style is chosen.
     */
    public static GenericTemplateStyle init(Context context, TypedArray array) {
        try {
            // The value is an ordinal into TemplateStyle.values(): 0 picks the first constant, so
            // reordering the enum changes what saved attributes select; an out-of-range value
            // throws and yields null.
            int index = array.getInt(11, -1);
            if (index == -1) return null;

            TemplateStyle templateStyle = TemplateStyle.values()[index];
            // If reflective creation fails this is null, and the next call throws
            // NullPointerException, caught below.
            GenericTemplateStyle style = GenericTemplateStyle.init(context, templateStyle);

            TextOptions titleOptions = style.getTitleOptions();
            TextOptions bodyOptions = style.getBodyOptions();
            TextOptions ctaOptions = style.getCtaOptions();

            ViewOptions adViewOptions = style.getAdViewOptions();
            style.getIconOptions();
            style.getMediaViewOptions();

            // Each read passes the current default as its fallback, so an attribute that is not
            // set, such as 0 here, leaves that option as the subclass defined it.
            adViewOptions.setBackgroundColor(array.getColor(0,
                    adViewOptions.getBackgroundColor()));

            titleOptions.setTextSize(array.getDimension(14,
                    titleOptions.getTextSize()));
            titleOptions.setTextColor(array.getColor(13,
                    titleOptions.getTextColor()));
            titleOptions.setBold(array.getBoolean(12,
                    titleOptions.isBold()));
            // An int index is turned into a TypefaceSpec, and only its typeface is applied.
            titleOptions.setTypeface(new TypefaceSpec(array.getInt(15,
                    titleOptions.getTypefaceIndex())).typeface);

            bodyOptions.setTextSize(array.getDimension(3,
                    bodyOptions.getTextSize()));
            bodyOptions.setTextColor(array.getColor(2,
                    bodyOptions.getTextColor()));
            bodyOptions.setBold(array.getBoolean(1,
                    bodyOptions.isBold()));
            bodyOptions.setTypeface(new TypefaceSpec(array.getInt(4,
                    bodyOptions.getTypefaceIndex())).typeface);

            ctaOptions.setTextSize(array.getDimension(8,
                    ctaOptions.getTextSize()));
            ctaOptions.setTextColor(array.getColor(10,
                    ctaOptions.getTextColor()));
            ctaOptions.setBold(array.getBoolean(5,
                    ctaOptions.isBold()));
            ctaOptions.setTypeface(new TypefaceSpec(array.getInt(9,
                    ctaOptions.getTypefaceIndex())).typeface);
            ctaOptions.setMaxLines(array.getInteger(7,
                    ctaOptions.getMaxLines()));
            ctaOptions.setBackgroundColor(array.getColor(6,
                    ctaOptions.getBackgroundColor()));

            // The getters return the style's own option objects, so the setters above changed the
            // returned style in place.
            return style;
        } catch (Exception e) {
            // Errors here are printed rather than sent to CalreVelLogger, and the caller gets
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public static GenericTemplateStyle init(Context context, TemplateStyle style) {
        try {
            // The class from the constant must declare a constructor taking exactly a Context and
            // must extend this class; otherwise the exception is logged and null is returned.
            Class<?> clazz = style.getClazz();
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
            GenericTemplateStyle generic = ((GenericTemplateStyle) constructor.newInstance(context));
            // The style field is set only after construction, so it is still null while the
            // subclass constructor and the default methods run.
            generic.style = style;
            return generic;
        } catch (Exception e) {
            CalreVelLogger.getInstance(context).log(e);
            return null;
        }
    }

    public abstract ViewOptions defaultAdViewOptions();

    public abstract ViewOptions defaultIconOptions();

    public abstract ViewOptions defaultMediaViewOptions();

    public abstract TextOptions defaultBodyOptions();

    public abstract TextOptions defaultCtaOptions();

    public abstract TextOptions defaultTitleOptions();

    public ViewOptions getAdViewOptions() {
        return adViewOptions;
    }

    public TextOptions getBodyOptions() {
        return bodyOptions;
    }

    public TextOptions getCtaOptions() {
        return ctaOptions;
    }

    public ViewOptions getIconOptions() {
        return iconOptions;
    }

    public ViewOptions getMediaViewOptions() {
        return mediaViewOptions;
    }

    public TextOptions getTitleOptions() {
        return titleOptions;
    }

    public abstract int getLayout();

    public abstract TemplateStyle getStyle();
}
