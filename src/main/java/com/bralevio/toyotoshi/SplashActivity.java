/*
 * A splash screen that starts a Fetcher with a fixed timeout the first time it resumes, while
 * showing a progress bar and a message that starts hidden. setReconnectable(true) shows the
 * message and arms a retry, and the next touch that reaches the activity disarms it and starts a
 * fresh Fetcher. As a GCMRegistrator it asks for the error dialog and only logs when the device
 * has no Play Services.
 */
package com.bralevio.toyotoshi;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevio.toyotoshi.background.Fetcher;
import com.bralevio.toyotoshi.config.Hardcode;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.GCMRegistrator;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.db.Sqlite;

public class SplashActivity extends AppActivity implements GCMRegistrator {

    /**
     * True while a retry is armed; set only through setReconnectable.
     */
    private boolean reconnect;
    /**
     * Set once and never reset, so later resumes of this instance do not start another Fetcher.
     */
    private boolean fetcherStarted;
    
    public SplashActivity() {
        super();
        reconnect = false;
        fetcherStarted = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        removeTitleBar();
        setContentView(R.layout.splash_activity);
        styles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBackendData();
    }

    private void styles(){
        progressBarStyle();
        messageStyle();
    }

    private void progressBarStyle(){
        Drawable customBG = ContextCompat.getDrawable(getApplicationContext(), R.drawable.progressbar);
        ((ProgressBar)findViewById(R.id.progressbar)).setProgressDrawable(customBG);
    }

    private void messageStyle() {
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
        ((TextView) findViewById(R.id.message)).setTypeface(font);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The retry is disarmed before the new Fetcher starts, so further touches during the fetch
        // do not start another one.
        if (reconnect) {
            setReconnectable(false);
            new Fetcher(this, Hardcode.FETCHER_TIMEOUT).start();
        }
        return super.onTouchEvent(event);
    }

    public void setReconnectable(boolean reconnect) {
        this.reconnect = reconnect;
        // INVISIBLE rather than GONE keeps the message's space in the layout, so showing it does
        // not shift the screen.
        if (reconnect) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.message).setVisibility(View.INVISIBLE);
        }
    }

    private void loadBackendData() {
        // Later resumes skip the fetch, and retries happen only through the touch handler.
        if (!fetcherStarted) {
            fetcherStarted = true;
            new Fetcher(this, Hardcode.FETCHER_TIMEOUT).start();
        }
    }

    /**
     * Without Play Services the user is offered Google's own fix; the app goes on without push.
     */
    @Override
    public boolean showGCMErrorDialog() {
        return true;
    }

    @Override
    public void onUnsupported() {
        // Only logs; startup goes on without push messages.
        Logcat.debug("No Play Services: no push messages");
    }

    @Override
    public String getActivityName() {
        return this.getClass().getCanonicalName();
    }

    @Override
    protected ArrayList<Sqlite> getDatabaseModels() {
        return null;
    }

    @Override
    protected String getDatabaseName() {
        return "toyotoshi";
    }

    @Override
    protected int getDatabaseVersion() {
        return Hardcode.DATABASE_VERSION;
    }

    @Override
    public String getLogcatLegend() {
        return "TOYOTOSHI";
    }

    @Override
    public boolean isLogcatEnabled() {
        return false;
    }
}
