/*
 * Lays out the main menu once MainMenuAct's AbsoluteLayout has been measured. From the window's
 * aspect ratio it picks one of six reference menu sizes with matching backdrop images and an asset
 * id, scales every reference coordinate by one factor f and centres the result with pixel offsets.
 * It then reads AssetLookup entries to add an optional overlay image, the backdrop, one text or
 * image button per five-field group of the menu spec, and free text labels from the "text" spec.
 * Each button's listener carries its group index back to MainMenuAct.openMenuItem.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatra.util.Util;

import java.util.HashMap;

class MenuLayoutBuilder implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainMenuAct activity;

    MenuLayoutBuilder(MainMenuAct activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver ob = activity.layout.getViewTreeObserver();
        // Unregistered before anything is added, since adding views causes further layout passes
        // that would otherwise run this builder again and duplicate the menu.
        ob.removeGlobalOnLayoutListener(this);

        int windowWidth = activity.layout.getWidth();
        int windowHeight = activity.layout.getHeight();

        String startupBackdrop = null;
        String menuBackdrop = null;
        int menuWidth = 0;
        int menuHeight = 0;
        // Example: a 1080x1920 window gives 0.5625 and the 320x568 layout, 1920x1080 gives 1.78
        // and 568x320, 1536x2048 gives 0.75 and 768x1024. A zero height makes the ratio infinite
        // (568x320), and 0/0 is NaN, which fails every comparison and ends at 1024x768.
        float aspectRatio = (float) windowWidth / windowHeight;

        if (aspectRatio < 1.0f) {
            if (aspectRatio < 0.615) {
                menuWidth = 320;
                menuHeight = 568;
                startupBackdrop = "Menu/background320Tall.jpg";
                menuBackdrop = "Menu/Default-568h@2x.png";
            } else {
                if (aspectRatio < 0.708) {
                    menuWidth = 320;
                    menuHeight = 480;
                    startupBackdrop = "Menu/background320.jpg";
                    menuBackdrop = "Menu/Default@2x.png";
                } else {
                    menuWidth = 768;
                    menuHeight = 1024;
                    startupBackdrop = "Menu/background768.jpg";
                    menuBackdrop = "Menu/Default-Portrait@2x.png";
                }
            }
        } else {
            if (aspectRatio > 1.6375) {
                menuWidth = 568;
                menuHeight = 320;
                startupBackdrop = "Menu/background568.jpg";
                menuBackdrop = "Menu/backdropLandscape568@2x.png";
            } else {
                if (aspectRatio > 1.41665) {
                    menuWidth = 480;
                    menuHeight = 320;
                    startupBackdrop = "Menu/background480.jpg";
                    menuBackdrop = "Menu/backdropLandscape@2x.png";
                } else {
                    menuWidth = 1024;
                    menuHeight = 768;
                    startupBackdrop = "Menu/background1024.jpg";
                    menuBackdrop = "Menu/Default-Landscape@2x.png";
                }
            }
        }
        // Gives "320Tall-MENU" for 320x568 and otherwise the width alone, e.g. "320-MENU" for
        // 320x480, "568-MENU" or "1024-MENU"; this id and its "-EXTRA" variant are the AssetLookup
        // keys for the layout.
        String menuId = null;
        if (menuWidth == 320 && menuHeight == 568) {
            menuId = "320Tall-MENU";
        } else {
            menuId = Integer.valueOf(menuWidth).toString() + "-MENU";
        }

        // determine the size of the scaling factor from our standard bitmaps
        // to the actual screen size
        Point actualSize = new Point(windowWidth, windowHeight );
        Point basicSize = new Point(menuWidth, menuHeight);
        float f = Util.minScaleRatio(basicSize, actualSize);

        // new offsets
        float spareWidth = windowWidth - f * menuWidth;
        float spareHeight = windowHeight - f * menuHeight;
        // The scaled menu is centred by splitting the leftover space evenly and rounding. If f
        // were 3.375 for a 1080x1920 window on the 320x568 layout, spareHeight is 1920 - 1917 = 3
        // and yOffset is (int)(1.5 + 0.5) = 2.
        int xOffset = (int)((spareWidth/2.0f) + 0.5);
        int yOffset = (int)((spareHeight/2.0f) + 0.5);

        // optional extra image placed on top of the menu
        String extraFlavor = menuId + "-EXTRA";
        HashMap extraSpecs = AssetLookup.getById(extraFlavor);
        if (extraSpecs != null) {
            String extraPath = (String)extraSpecs.get("path");
            String spec = (String)extraSpecs.get("spec");
            if (spec != null && spec.length() > 0) {
                String[] split = spec.split(",");
                // The overlay spec must be exactly "x,y,imageName"; any other field count skips
                // the overlay. x and y are reference units, scaled by f and rounded, so x 10 at f
                // 2 gives 20.
                if (split.length == 3) {

                    float xf = 1.0f;
                    // An "@2x" image holds twice the reference resolution, so its bitmap size is
                    // halved before scaling: a 200-pixel-wide @2x bitmap at f 2 is drawn 200
                    // pixels wide.
                    if (split[2].contains("@2x")) {
                        xf = 0.5f;
                    }

                    int x = (int)(f * Integer.parseInt(split[0]) + 0.5f);
                    int y = (int)(f * Integer.parseInt(split[1]) + 0.5f);

                    ImageView imgV = new ImageView(activity);
                    imgV.setScaleType(ImageView.ScaleType.FIT_XY);
                    Bitmap extraImage = AssetLookup.loadBitmapScaled(extraPath, split[2]);
                    imgV.setBackgroundDrawable(new BitmapDrawable(extraImage));

                    int extraWidth = (int)(extraImage.getWidth() * f * xf);
                    int extraHeight = (int)(extraImage.getHeight() * f * xf);

                    AbsoluteLayout.LayoutParams imgParams = new AbsoluteLayout.LayoutParams(
                            extraWidth, extraHeight,
                            x + xOffset, y + yOffset);
                    imgV.setLayoutParams(imgParams);

                    activity.layout.addView(imgV);
                }
            }
        }

        String menuSpec = null;
        HashMap menuSpecs = AssetLookup.getById(menuId);

        String menuPath = null;
        if (menuSpecs != null) {
            menuPath = (String)menuSpecs.get("path");
            menuSpec = (String)menuSpecs.get("spec");
        }

        if (menuSpec != null) {
            // xoff,yoff,sizeX,sizeY,name
            String[] fields = menuSpec.split(",");
            // The spec is groups of five fields; every fifth field is the name and stays as text,
            // leaving 0 at its slot in ints. A non-numeric value in any other field throws
            // NumberFormatException.
            int[] ints = new int[fields.length];
            for (int ii = 0 ; ii < fields.length ; ii++) {
                if ((ii % 5) == 4) {
                    // string bits
                } else {
                    //  integer literal bits
                    ints[ii] = Integer.parseInt(fields[ii]);
                }
            }

            // Falls back to the startup image when the menu backdrop cannot be loaded. The
            // backdrop is stretched over the whole window, not only the scaled and offset menu
            // area.
            Bitmap bm = AssetLookup.loadBitmapScaled(menuPath, menuBackdrop);
            if (bm == null) {
                bm = AssetLookup.loadBitmapScaled(menuPath, startupBackdrop);
            }

            activity.backgroundView.setImageBitmap(bm);
            AbsoluteLayout.LayoutParams imgParams = new AbsoluteLayout.LayoutParams(
                    windowWidth, windowHeight,
                    0, 0);
            activity.backgroundView.setLayoutParams(imgParams);

            // images pulled into content from the menu spec

            String menuLang = (String)menuSpecs.get("langSpec");
            String langPrefix = null;
            if (menuLang != null && menuLang.length() > 0) {
                langPrefix = LanguageHelper.resolveLanguage(menuLang);
            }

            Typeface tf = null;

            // negative y, width or height values keep the previous entry's value
            int buttonY = 0;
            // Until a non-negative size is seen, width and height hold the unscaled reference menu
            // size.
            int width = menuWidth;
            int height = menuHeight;
            // jj counts whole groups and is the index handed to the click listeners; a trailing
            // group with fewer than five fields is ignored.
            for (int ii = 0, jj = 0 ; ii + 4 < ints.length ; ii += 5, jj += 1) {

                int rot = 0;

                int x = (int)(ints[ii + 0] * f);
                if (ints[ii + 1] >= 0) {
                    buttonY = (int)(ints[ii + 1] * f);
                }
                if (ints[ii + 2] >= 0) {
                    width = (int)(ints[ii + 2] * f);
                }
                if (ints[ii + 3] >= 0) {
                    height = (int)(ints[ii + 3] * f);
                }
                String entry = fields[ii + 4];
                if (entry != null && entry.length() > 0) {
                    // A name may start with a rotation in degrees before a colon:
                    // "-15:en-reading.png" becomes rot -15 and name "en-reading.png". A colon at
                    // position 0 is not a rotation, since deg must be above zero.
                    int deg = entry.indexOf(':');
                    if (deg > 0) {
                        rot = Integer.parseInt(entry.substring(0, deg));
                        entry = entry.substring(deg + 1);
                    }
                }
                // A name starting with a colon describes a text button as
                // ":font:size:align[:color]", so vars[0] is empty. For ":Menu.ttf:18:center" the
                // font comes from fonts/Menu.ttf, the size is 18 * f pixels and no gravity is set,
                // since only "right" and "left" change it.
                if (entry == null || entry.length() < 1 || entry.charAt(0) == ':') {
                    // re-slice the string for easy access to other bits ..
                    String[] vars = entry.split(":");

                    Button textButton = new Button(activity);
                    // text set on button
                    textButton.setText(MainMenuAct.getButtonTitle((ii / 5) + 1));

                    int padding = (int)(10 * f + 0.5);

                    textButton.setTextColor(0xFF000000);
                    textButton.setBackgroundColor(0x00000000);
                    textButton.setPadding(padding, 0, padding, 0);

                    if ("right".equals(vars[3])) {
                        textButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    } else {
                        if ("left".equals(vars[3])) {
                            textButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        }
                    }

                    // Because tf is kept after the first text button, every later text button
                    // reuses that first font and its own font field is ignored.
                    if (tf == null) {
                        // only create the typeface the first time
                        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/" + vars[1]);
                    }
                    textButton.setTypeface(tf);
                    textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(vars[2]) * f);
                    if (vars.length > 4) {
                        int rgb = Util.parseColor(vars[4]);
                        textButton.setTextColor(rgb);
                    }

                    AbsoluteLayout.LayoutParams buttonParams = new AbsoluteLayout.LayoutParams(
                            width, height,
                            x + xOffset, buttonY + yOffset);

                    if (rot != 0) {
                        textButton.setRotation(rot);
                    }
                    textButton.setLayoutParams(buttonParams);
                    textButton.setOnClickListener(new MenuTextButtonClickListener(this, textButton, jj));
                    activity.layout.addView(textButton);

                    // In sampler or reader builds the ninth group (jj 8) is recorded on the
                    // activity: a text button there clears imageName and isBusy, while the
                    // image-button branch below stores its name and deck path and sets isBusy.
                    if ((TarotApp.isSampler || TarotApp.isReader) && jj == 8) {
                        activity.ready = true;
                        activity.imageName = null;
                        activity.isBusy = false;
                        activity.newsEnabled = false;
                        activity.bottomButton = textButton;
                    }

                } else {
                    // swap the "en-" part of the image name for the resolved language
                    if (langPrefix != null && entry.contains("en-")) {
                        int pos = entry.indexOf("en-");
                        entry = entry.substring(0, pos) + langPrefix + entry.substring(pos + 2);
                    }
                    ImageButton imgButton = new ImageButton(activity);

                    imgButton.setBackgroundDrawable(AssetLookup.loadDrawable(menuPath, entry, false, 1));

                    AbsoluteLayout.LayoutParams buttonParams = new AbsoluteLayout.LayoutParams(
                            width, height,
                            x + xOffset, buttonY + yOffset);

                    if (rot != 0) {
                        imgButton.setRotation(rot);
                    }
                    imgButton.setLayoutParams(buttonParams);
                    imgButton.setOnClickListener(new MenuImageButtonClickListener(this, imgButton, jj));
                    activity.layout.addView(imgButton);
                    if ((TarotApp.isSampler || TarotApp.isReader) && jj == 8) {
                        activity.ready = true;
                        activity.imageName = entry;
                        activity.deckId = menuPath;
                        activity.isBusy = true;
                        activity.newsEnabled = false;
                        activity.readingButton = imgButton;
                    }
                }
            }

            // text pulled into content from the explicit menu specs
            String textSpec = (String)menuSpecs.get("text");
            if (textSpec != null) {
                String[] lines = textSpec.split("\\^");
                for (String line : lines) {
                    String[] pairs = line.split(":");
                    HashMap params = new HashMap();
                    for (String field : pairs) {
                        String[] keyvalue = field.split("=");
                        if (keyvalue.length == 2) {
                            params.put(keyvalue[0], keyvalue[1]);
                        }
                    }
                    int x = Integer.valueOf((String)params.get("x")).intValue();
                    int y = Integer.valueOf((String)params.get("y")).intValue();
                    int size = Integer.valueOf((String)params.get("size")).intValue();

                    String colorStr = (String)params.get("color");
                    if (colorStr == null) {
                        colorStr = "black";
                    }

                    int color = Util.parseColor(colorStr);
                    String align = (String)params.get("align");
                    String fontname = (String)params.get("font");
                    // With langSpecKey "en,fr" resolving to "fr" the text comes from "string.fr",
                    // or from plain "string" when that key is absent; a label whose text is
                    // missing or empty is not added.
                    String key = "string";
                    // check string-based translations for this text bracket
                    String langSpecKey = (String)params.get("langSpecKey");
                    if (langSpecKey != null) {
                        key += "." + LanguageHelper.resolveLanguage(langSpecKey);
                    }
                    String text = (String)params.get(key);
                    if (text == null) {
                        text = (String)params.get("string");
                    }
                    if (text != null && text.length() >= 1) {
                        TextView tv = new TextView(activity);
                        tv.setText(text);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * f);
                        // Each label loads its own font; reassigning tf here does not touch the
                        // buttons, which are all placed already.
                        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontname);
                        tv.setTypeface(tf);
                        tv.setTextColor(color);

                        int w = 0;
                        int h = 0;
                        // align on xloc
                        x = (int)(f * x + 0.5);
                        y = (int)(f * y + 0.5);

                        Paint p = tv.getPaint();
                        // The view is sized to the measured text, width rounded up and height from
                        // ascent plus descent, so y is the top of the text box.
                        w = (int) Math.ceil(p.measureText(text));
                        Paint.FontMetrics m = p.getFontMetrics();
                        h = (int)(-m.ascent + m.descent + 0.5);

                        // x is the left edge for "left", the right edge for "right" and the centre
                        // otherwise: with x 100 and w 60 the box starts at 100, 40 or 70.
                        if (align != null && align.equals("left")) {
                            //
                        } else if (align != null && align.equals("right")) {
                            x = x - w;
                        } else {
                            // and default for center
                            x = x - w / 2;
                        }

                        AbsoluteLayout.LayoutParams buttonParams = new AbsoluteLayout.LayoutParams(
                                w, h,
                                x + xOffset, y + yOffset);
                        // text
                        tv.setLayoutParams(buttonParams);
                        activity.layout.addView(tv);
                    }
                }
            }
        } else {
            // Without a menu spec nothing is placed and the backdrop is left unset; only this log
            // records it.
            Log.e("MainMenu", "No menu spec for " + menuId + "!");
        }
    }
}
