/*
 * Shows text passed in through Intent extras, either in an editable field or, when "locked" is
 * set, as read-only text, and returns the result to the caller. On tablets it can also show a card
 * image or a passed bitmap next to the text, with a 4 dp spacer between them. Back, the up arrow
 * and the Done menu item all go through finishWithResult, which puts the key, the text and the
 * card index into the result unless the view is locked. The editor's state is saved and restored
 * across recreation only when it is editable.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.misatra.util.Util;

public class EditTextAct extends Activity {
    private TextView editor;
    private ImageView imageView;

    private String cardKey;
    /**
     * -1 means no card; this value is echoed back in the result only when it is 0 or more.
     */
    private int cardIndex = -1;
    private boolean locked;

    int spareWidth;
    int spareHeight;
    /**
     * Holds the bitmap's pixel size; it stays null when no image is shown.
     */
    Point imageSize;

    /**
     * A locked view never sets a result, so the caller gets Android's default cancelled result.
     * The key and card extras are added only when they were supplied.
     */
    private void finishWithResult(boolean fullFinish) {
        if (!locked) {
            Intent answer = new Intent();
            if (cardKey != null) {
                answer.putExtra("com.misatra.tarot.key", cardKey);
            }
            String content = editor.getText().toString();
            answer.putExtra("com.misatra.tarot.text", content);
            if (cardIndex >= 0) {
                answer.putExtra("com.misatra.tarot.card", cardIndex);
            }
            setResult(Activity.RESULT_OK, answer);
        }
        if (fullFinish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Passing false sets the result without finishing, because super.onBackPressed closes the
        // activity itself.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.initScreenSize(this);

        // The layout and the image view are both given this activity; the image comes first, then
        // the spacer, then the editor.
        LinearLayout content = new MeasuringLayout(this, this);
        content.setBackgroundColor(Color.BLACK);
        imageView = new FittingImageView(this, this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(imageView);

        // spacer between image and editor, widened when an image is shown
        View imgSpacer = new View(this);
        // The spacer has zero size until an image is actually shown.
        imgSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        content.addView(imgSpacer);

        Intent intent = getIntent();
        locked = intent.getBooleanExtra("com.misatra.tarot.locked", false);

        if (locked) {
            editor = new TextView(this);
        } else {
            editor = new EditText(this);
        }
        editor.setBackgroundColor(
            Util.parseColor(TarotApp.getSetting("paperColor")));
        // With a size of 1 and weight 1, the editor takes whatever space the image and spacer
        // leave.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        editParams.weight = 1.0f;
        editor.setLayoutParams(editParams);

        editor.setGravity(
            Gravity.LEFT|Gravity.TOP);
        if (!locked) {
            editor.setImeOptions(
                EditorInfo.IME_ACTION_NONE);
            editor.setInputType(
                InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        // Together with disabling horizontal scrolling, this makes long text wrap onto any number
        // of lines instead of being cut short.
        editor.setMaxLines(Integer.MAX_VALUE);
        editor.setHorizontallyScrolling(false);
        // A null transformation shows the text exactly as typed.
        editor.setTransformationMethod(null);
        if (locked) {
            editor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            int padding = Util.dpToPx(10);
            editor.setPadding(padding, padding / 2, padding, padding / 2);
        } else {
            InputFilter[] filters = new InputFilter[1];
            // The limit is 24 * 1024 = 24576 characters of typed or pasted text.
            filters[0] = new InputFilter.LengthFilter(24 * 1024);
            editor.setFilters(filters);
        }

        content.addView(editor);
        setContentView(content);

        cardKey = intent.getStringExtra("com.misatra.tarot.key");
        String title = intent.getStringExtra("com.misatra.tarot.title");
        // A missing or empty title falls back to "Editor" in the action bar.
        if (title == null || title.length() < 1) {
            title = "Editor";
        }
        String text = intent.getStringExtra("com.misatra.tarot.text");
        if (text == null) {
            text = "";
        }
        editor.setText(text);
        String hint;
        // A locked view always uses the resource placeholder; an editable one uses the caller's
        // hint, if there is one.
        if (locked) {
            hint = getString(StringRes.text_placeholder_title);
        } else {
            hint = intent.getStringExtra("com.misatra.tarot.hint");
        }
        if (hint != null && hint.length() > 0) {
            editor.setHint(hint);
        }
        cardIndex = intent.getIntExtra("com.misatra.tarot.card", -1);
        Bitmap image = null;
        // Images appear only on tablets. A card index takes priority and is drawn from the default
        // deck at 300 dp, and only without one is a bitmap extra used.
        if (Util.isTablet) {
            if (cardIndex >= 0) {
                TarotDeck deck = TarotDeck.getDefault();
                image = deck.getCardBitmap(cardIndex, Util.dpToPx(300));
            } else {
                image = (Bitmap)intent.getParcelableExtra("com.misatra.tarot.image");
            }
        }
        if (image != null) {
            imageSize = new Point(image.getWidth(), image.getHeight());
            imageView.setImageBitmap(image);
            imgSpacer.setLayoutParams(new LinearLayout.LayoutParams(Util.dpToPx(4), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // restore saved state
        if (savedInstanceState != null) {
            // This runs after setText, so text kept from before recreation replaces the text from
            // the intent.
            Parcelable state = savedInstanceState.getParcelable("editor");
            if (state != null) {
                editor.onRestoreInstanceState(state);
            }
        }
        // enable action bar up
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // The up arrow and Done both finish with a result, which is the same as pressing Back.
        if (id == android.R.id.home || id == IdRes.action_done) {
            finishWithResult(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only for the editable field, matching the restore in onCreate.
        if (!locked) {
            Parcelable state = editor.onSaveInstanceState();
            outState.putParcelable("editor", state);
        }
    }
}
