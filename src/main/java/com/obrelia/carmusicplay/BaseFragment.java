/*
 * Abstract base for the player's pages, tying the shared media player to each page's UI through a
 * Handler and an ad holder. Player events from registerMediaPlayerListener call the show and hide
 * hooks directly and send the handler message codes, which then play, load, report the position or
 * highlight the playing row. A subclass must set context before calling the settings or ad
 * methods. It should call registerMediaPlayerListener only once the service's player helper
 * exists, because onDestroy unregisters that same listener instance. Interstitials are limited by
 * a flag in the settings preferences.
 */
package com.obrelia.carmusicplay;

import android.app.Fragment;
import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.access.SettingsPreferences;
import com.obrelia.carmusicplay.listener.PlayerListener;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.AppLogger;
import com.obrelia.common.util.SingletonCommonUtil;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseFragment extends Fragment implements Constant{

	protected static final int SHOWCASE_INTRO = 100;
	protected static final int SHOW_ADS = 1;

	/**
	 * Created lazily by getAdHolder, so every ad call goes through that method and never reads
	 * this field directly.
	 */
	private InterstitialAdHolder adHolder;

	protected MainActivity activity;
	protected Context context;
	protected ViewGroup view;
	protected ImageView music_stop_iv;
	protected int currentPagePosition;
	protected RecyclerView play_list_rv;
	protected PlaylistAdapter playlistAdapter;
	protected String currentlyLoadedDir;
	private PlayerListener playerListener;

	/**
	 * Messages of the pages, by their Constant codes.
	 */
	protected final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAY_MUSIC:
				MediaPlayerService.getMediaPlayerHelper().playMusic();
				break;
			case LOAD_MUSIC:
				loadMusics();
				break;
			// Reads the player's current duration once and hands it to the subclass; this handler
			// sends this code only from onStart.
			case MUSIC_CURRENT_DURATION:
				updateDurationToUI(MediaPlayerService.getMediaPlayerHelper()
						.getMPlayerInstance().getCurrentDuration());
				break;
			// Finds the playing track's row by the name of the selected music, then highlights it
			// and scrolls to it. This is skipped while no adapter exists, and the scroll is
			// skipped while the list view is null.
			case HIGHLIGHT_ITEM:
				if (playlistAdapter != null) {
					int index = playlistAdapter.getItemIndexByName(MediaPlayerService
							.getMediaPlayerHelper().getSelectedMusicForPlay());
					playlistAdapter.setHighlightItem(index);
					if (play_list_rv != null) {
						play_list_rv.scrollToPosition(index);
					}
				}
				break;
			}
		}
	};

	protected abstract void cleanupObjects();

	protected abstract void showPlayControl();

	protected abstract void hidePlayControl();

	protected abstract void loadMusics();

	protected abstract void updateDurationToUI(int seekPosition);

	/**
	 * Follows the player: a start shows the play controls and starts their progress, completion
	 * and errors hide them, and a start or a step to another track highlights its row.
	 */
	protected void registerMediaPlayerListener() {
		// Stored in a field so onDestroy can unregister the very instance that was registered.
		playerListener = new PlayerListener() {
			@Override
			public void onStart() {
				showPlayControl();
				// The position and highlight updates are sent as messages, so they run when the
				// handler's looper processes them rather than inside the player callback.
				handle.sendEmptyMessage(MUSIC_CURRENT_DURATION);
				handle.sendEmptyMessage(HIGHLIGHT_ITEM);
			}

			@Override
			public void onComplete() {
				hidePlayControl();
			}

			@Override
			public void onError(String msg) {
				hidePlayControl();
			}

			@Override
			public void onPrevSong() {
				handle.sendEmptyMessage(HIGHLIGHT_ITEM);
			}

			@Override
			public void onNextSong() {
				handle.sendEmptyMessage(HIGHLIGHT_ITEM);
			}
		};
		// If the helper does not exist yet, nothing is registered, and this page gets no player
		// events until the method is called again.
		if (MediaPlayerService.getMediaPlayerHelper() != null) {
			MediaPlayerService.getMediaPlayerHelper().registerPlayerEventListener(playerListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (MediaPlayerService.getMediaPlayerHelper() != null) {
			MediaPlayerService.getMediaPlayerHelper().unRegisterPlayerEventListener(playerListener);
		}
	}

	protected SettingsPreferences getSettingsPreferencesInstances() {
		// Uses the context field, which this class never assigns.
		return SingletonUtility.getSettingsPreferences(context);
	}

	private InterstitialAdHolder getAdHolder() {
		if (adHolder == null) {
			adHolder = new InterstitialAdHolder();
		}
		return adHolder;
	}

	protected void showAdBannerAdMob() {
		// Passes the subclass's simple name, so each page is identified separately to the holder.
		getAdHolder().showBanner(getClass().getSimpleName());
	}

	/**
	 * At most one interstitial each time MainActivity opens, which clears the shown flag.
	 */
	protected void showInterstitialAd() {
		// The flag is set only after the interstitial is requested, and the time is stored with
		// it. A second call before the flag is cleared does nothing.
		if (!getSettingsPreferencesInstances().isAdShownAfterOpened()) {
			getAdHolder().showInterstitial(getClass().getSimpleName());
			getSettingsPreferencesInstances().setAdShownAfterOpened(true);
			getSettingsPreferencesInstances().setAdShownTime(Calendar.getInstance().getTimeInMillis());
		}
	}

	protected void destroyAdsObject() {
		// Goes through getAdHolder, so if no ad was shown, a holder is created here just to be
		// destroyed.
		getAdHolder().destroy(getClass().getSimpleName());
	}
}
