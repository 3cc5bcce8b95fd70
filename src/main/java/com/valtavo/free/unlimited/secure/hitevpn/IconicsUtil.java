/*
 * Builds an icon drawable tinted one colour, reached through a static Companion instance, so
 * callers write IconicsUtil.Companion.getDrawable(...).
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class IconicsUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The icon as a drawable in the given colour.
         */
        public Drawable getDrawable(Context context, IIcon icon, int color) {
            IconicsDrawable drawable = new IconicsDrawable(context, icon);
            // ColorStateList.valueOf gives the same colour for every view state, so the icon keeps
            // its tint when pressed or disabled.
            drawable.setColorList(ColorStateList.valueOf(color));
            return drawable;
        }
    }
}
