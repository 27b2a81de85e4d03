/*
 * Screen that shows update status, news HTML and two buttons, one to check for updates and one to
 * apply them. While the screen is resumed, a Timer fires a RefreshTask every 333 ms, and that task
 * posts to the handler created in onCreate. refreshStatus polls Updates and rewrites the status
 * text only when the status, timestamp or percentage has changed. News reloads when Updates
 * reports unseen news, or when none was loaded before and some now exists. The apply button is
 * dimmed and made unclickable whenever no installable update exists.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.misatra.util.Util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;

public class UpdateActivity extends Activity {

	private WebView webView;
	private TextView statusText;
	private Button updateButton, applyButton;
	private boolean buttonEnabled, useNewlines, noNews;
	private DateFormat dateFormat;
	private Date lastDate;
	private int lastProgress, lastStatus;
	private Timer timer = null;
	  Handler handler = null;

	/**
	 * Reading news also marks it as seen in Updates; a null result is kept in noNews and replaced
	 * by a non-breaking space, so the WebView still gets content.
	 */
	private void loadNews() {
		String content = Updates.readNews();
		noNews = content == null;
		if (noNews) content = "&nbsp;";
		webView.loadData(content, "text/html", null);
	}

	final void refreshStatus() {
		
		Date date = new Date();
		int progress[] = new int[1];
		int status = Updates.getStatus(date, progress);
		// Redraw only when the status, timestamp or percentage changes, so the 333 ms ticks don't
		// rebuild the string every time.
		if (status != lastStatus ||
			date.getTime() != lastDate.getTime() ||
			progress[0] != lastProgress) {
			lastStatus = status;
			lastDate = date;
			lastProgress = progress[0];
			// Negative or too-large codes fall back to the install-error entry of the message
			// array.
			if (status < 0 || status > Updates.STATUS_INSTALL_ERROR) status = Updates.STATUS_INSTALL_ERROR;
			String msg = getResources().getStringArray(ArrayRes.update_message)[status];
			// An empty entry in the message array means: show whether an installable update exists
			// instead.
			if (msg == null || msg.length() < 1) {
				msg = Updates.hasInstallableUpdate()? getString(StringRes.update_avail_yes) : getString(StringRes.update_avail_no);
			}
			if (status == Updates.STATUS_DOWNLOADING) {
				msg = String.format(getString(StringRes.update_percentage), msg, useNewlines? "\n" : " ", progress[0]);
			} else if (date.getTime() > 0) {
				String nowText;
				// Times under 360000 ms (six minutes) old read as just now; older ones use a
				// medium date and short time format, built lazily on first use.
				if ((new Date()).getTime() - date.getTime() < 360000) {
					nowText = getString(StringRes.update_time_just_now);
				} else {
					if (dateFormat == null)
						dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
					nowText = dateFormat.format(date);
				}
				msg = String.format(getString(StringRes.update_as_of), msg, useNewlines? "\n" : " ", nowText);
			}
			statusText.setText(msg);
		}
		if (Updates.hasUnseenNews() || (noNews && Updates.readNews() != null)) {
            loadNews();
		}

        // Touch the apply button only when availability flips; buttonEnabled starts true in
        // onCreate, so the first refresh with no update dims it.
        if (buttonEnabled != Updates.hasInstallableUpdate()) {
			buttonEnabled = Updates.hasInstallableUpdate();
			applyButton.setAlpha(buttonEnabled? 1 : 0.5f);
			applyButton.setTextColor(buttonEnabled? 0xFFFFFFFF : 0xFF888888);
			applyButton.setClickable(buttonEnabled);
        }
	}

	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		setContentView(LayoutIds.updates);
		webView       = (WebView) findViewById(IdRes.web_view);
		statusText    = (TextView) findViewById(IdRes.text_view);
		updateButton  = (Button) findViewById(IdRes.button_one);
		applyButton   = (Button) findViewById(IdRes.button_two);
		buttonEnabled = true;
		updateButton.setOnClickListener(new CheckClickListener(this));
		applyButton.setOnClickListener(new ApplyClickListener(this));
		handler  = new Handler();
		// Epoch 0 matches the timestamp getStatus reports when no check has finished.
		lastDate = new Date(0L);
		loadNews();
        ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getStringArray(ArrayRes.mainmenu_button_title)[9]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(MenuRes.plain, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callSuper = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                callSuper = false;
            	break;
        }
        return callSuper? super.onOptionsItemSelected(item) : true;
    }

    @Override
	public void onPause() {
		super.onPause();
		// Stop polling while the screen is not visible; a cancelled Timer can't be scheduled
		// again, so it is dropped here and rebuilt in onResume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(this), 0, 333);
		} 
	}
}
