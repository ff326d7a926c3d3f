/*
 * Base activity that keeps a count of running background operations to show a progress bar, with
 * an optional refresh button in its place when idle. It also sets up an ad banner when the layout
 * has a placeholder, and provides loginUser, which logs in through the injected delegate if needed
 * before running a callback. Each startProgressUpdate must be matched by a stopProgressUpdate for
 * the indicator to clear.
 */
package com.jalvaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.jalvaren.ads.AdViewManager;
import com.jalvaren.ads.BannerUtils;
import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.model.AuthResponse;
import com.google.inject.Inject;

import javax.annotation.Nullable;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class JalvarenActivitySupport extends RoboActivity {
    /**
     * May be null when the layout lacks these views; setContentView checks the refresh button
     * before using it.
     */
    @InjectView(R.id.progressBar_header) protected @Nullable
    ProgressBar _progressBar;

    @InjectView(R.id.button_refresh) protected @Nullable
    ImageButton _refreshImageButton;

    @Inject protected JalvarenDelegate  _delegate;

    /**
     * Set when the instance is created and used as the Context for toasts in subclasses.
     */
    protected Context _context = this;

    // Number of background operations currently showing the progress indicator
    int _numStarted            = 0;


    protected void startProgressUpdate()
    {
        _refreshImageButton.setVisibility(View.INVISIBLE);
        _progressBar.setVisibility(View.VISIBLE);
        _numStarted++;
    }

    protected void stopProgressUpdate()
    {
        // Floored at 0, so extra stops, such as the one in onResume, cannot make the count
        // negative; for example, two starts then three stops leave it at 0.
        _numStarted = _numStarted == 0 ? 0 : _numStarted - 1;

        if (_numStarted == 0) {
            _progressBar.setVisibility(View.INVISIBLE);

            // The refresh button comes back only in subclasses that override supportsRefresh to
            // return true.
            if (supportsRefresh()) {
                _refreshImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean supportsRefresh()
    {
        return false;
    }

    protected void doRefresh()
    {
    }

    protected boolean isUpdateInProgress()
    {
        return _numStarted > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        // Runs after super.setContentView, when the layout's views are in place to be found.
        if (supportsRefresh() && _refreshImageButton != null) {
            _refreshImageButton.setVisibility(View.VISIBLE);
            _refreshImageButton.setOnClickListener(onRefreshButtonClicked);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Done in onPostCreate, after the subclass's onCreate has set the layout, so the
        // placeholder lookup can find it.
        if (isAdSupported()) {
            adViewManager = new AdViewManager(this, getAdMobId());
            BannerUtils.initializeBanner(adViewManager, this);
        }
    }

    protected int getAdMobId() {
        return R.string.id_admob_search;
    }

    private AdViewManager adViewManager;

    private boolean isAdSupported() {
         return this.findViewById(R.id.ad_banner_placeholder) != null;
    }

    @Override
    protected void onResume()
    {
        // Each resume lowers the counter by one and hides the bar if that reaches zero.
        stopProgressUpdate();
        super.onResume();
    }
    
    protected void loginUser(final Runnable onLoggedIn)
    {
        startProgressUpdate();
        // When a login is needed, the counter stays raised until OnLoginCompleteHandler stops it;
        // otherwise the callback runs right here and the stop follows.
        if (!_delegate.isLoggedIn()) {
            _delegate.login(new OnLoginCompleteHandler(onLoggedIn), getApplicationContext());
        }
        else if (onLoggedIn != null) {
            onLoggedIn.run();
            stopProgressUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and nulled so that it is destroyed only once.
        if (adViewManager != null) {
            adViewManager.destroy();
            adViewManager = null;
        }

        super.onDestroy();
    }

    private class OnLoginCompleteHandler implements JalvarenDelegate.ActionCompleteHandler<AuthResponse>
    {
        private Runnable _onLoginComplete;

        private OnLoginCompleteHandler(final Runnable onLoginComplete)
        {
            _onLoginComplete = onLoginComplete;
        }

        @Override
        public void onComplete(final boolean success, final AuthResponse authResponse)
        {
            // The callback and the counter change run on the UI thread, because completion may be
            // reported from another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success && authResponse.isLoggedIn() && _onLoginComplete != null) {
                        _onLoginComplete.run();
                    }

                    stopProgressUpdate();
                }
            });

            // Checked on the calling thread without waiting for the posted runnable, so the login
            // screen opens on any failed or refused login.
            if (!success || !authResponse.isLoggedIn()) {
                startActivity(new Intent(Constants.Actions.LOGIN_ACTION));
            }
        }
    }

    private View.OnClickListener onRefreshButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            doRefresh();
        }
    };
}
