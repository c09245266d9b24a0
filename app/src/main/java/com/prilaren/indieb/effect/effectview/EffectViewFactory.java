/*
 * Builds the overlay view that a ViewEffect asks for. create checks whether the effect carries a
 * view name and, if so, passes layerName to createByName, which maps each known name to its own
 * EffectLayerView subclass. An effect with no name, a null name or a name missing from the switch
 * gets a plain EffectLayerView, so every path returns a new, non-null view.
 */
package com.prilaren.indieb.effect.effectview;

import android.content.Context;

import com.prilaren.indieb.bean.filter.ViewEffect;

public class EffectViewFactory {
    public static EffectLayerView create(Context context, ViewEffect viewFilter) {
        if (viewFilter.haveViewName()) {
            return createByName(context, viewFilter.layerName);
        }
        return new EffectLayerView(context);
    }

    private static EffectLayerView createByName(Context context, String layerName) {
        // Checked before the switch, because switching on a null String throws
        // NullPointerException.
        if (layerName == null) {
            return new EffectLayerView(context);
        }
        switch (layerName) {
            case "VHSView9":
                return new VHSView9(context);
            case "VHSView8":
                return new VHSView8(context);
            case "VHSView7":
                return new VHSView7(context);
            case "TapeView8":
                return new TapeView8(context);
            case "TapeView7":
                return new TapeView7(context);
            case "TapeView6":
                return new TapeView6(context);
            case "TapeView5":
                return new TapeView5(context);
            case "TapeView3":
                return new TapeView3(context);
            case "TapeView2":
                return new TapeView2(context);
            case "LomoView2":
                return new LomoView2(context);
            case "LomoView1":
                return new LomoView1(context);
            case "QuoteView12":
                return new QuoteView12(context);
            case "QuoteView11":
                return new QuoteView11(context);
            case "QuoteView10":
                return new QuoteView10(context);
            // Names match exactly and by case, so "vhsview9" falls through to here and gets the
            // plain base view.
            default:
                return new EffectLayerView(context);
        }
    }
}
