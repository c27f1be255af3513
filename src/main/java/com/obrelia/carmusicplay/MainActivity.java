/*
 * Hosts a music player UI in a ViewPager whose adapter builds three kinds of page: a home page
 * listing storage locations and music directories, a playlist page for the chosen directory, and a
 * now-playing page. Navigation runs through the activity's handle: any component posts a page
 * index as a message, and selectPage moves the pager there. Each fragment registers a listener in
 * onAttach, and every page selection is passed to all of them as an Integer position, so a
 * fragment starts or stops its ads, duration ticks and controls when it becomes current or stops
 * being current. Shared playback state lives in MediaPlayerService's helper, which all three
 * fragments read and change directly.
 */
package com.obrelia.carmusicplay;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Slider;
import com.software.shell.fab.ActionButton;
import com.obrelia.carmusicplay.access.Access;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.plugin.MediaPlayerPlugin;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.AppLogger;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.bean.MediaMetadataBean;
import com.obrelia.common.util.listener.OnClickViewListener;
import com.obrelia.common.util.listener.OnCompleteListener;
import com.obrelia.common.util.plugin.FileSearchPlugin;
import com.obrelia.common.util.util.FixedSpeedScroller;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Reads page indices, message codes, delays and intent keys such as FRAGMENT_HOME_PAGE and
 * INTENT_PLAY_MUSIC_EXTERN from the Constant interface it implements.
 */
public class MainActivity extends BaseActivity implements Constant {

	/** The {@link ViewPager} that will host the section contents. */
	private ViewPager viewPager;

	/**
	 * Created in setupViewPager and set back to null in releasePlayer.
	 */
	private MainPagerAdapter pagerAdapter;

	/**
	 * Application context, set first in onCreate because askPermissions reads it; also used for
	 * toasts and for stopping the service in releasePlayer.
	 */
	private Context appContext;

	/** Receive messages from other activities, fragments */
	public final Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so messages posted with
			// a delay, as onCreate does, are handled there after the pager exists; selectPage
			// still checks for a null pager, which is the state after releasePlayer.
			super.handleMessage(msg);
			// what values are pager page indices; other values except LOCK_KEYGAURD are ignored.
			switch (msg.what) {
			case FRAGMENT_HOME_PAGE:
				selectPage(FRAGMENT_HOME_PAGE);
				break;
			case FRAGMENT_PLAYLIST_PAGE:
				selectPage(FRAGMENT_PLAYLIST_PAGE);
				break;
			case FRAGMENT_NOWPLAYING_PAGE:
				selectPage(FRAGMENT_NOWPLAYING_PAGE);
				break;
			case LOCK_KEYGAURD:
				SingletonUtility.getUtilityInstance().lockKeygaurd();
				break;
			}
		}
	};

	/**
	 * Animates the pager to the given page index, and does nothing when the pager is not set up
	 * yet or has been released.
	 */
	private void selectPage(int index) {
		try {
			if (this.viewPager != null) {
				this.viewPager.setCurrentItem(index, true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e1) {
		}
	}

	/**
	 * Path of a track handed in through the INTENT_PLAY_MUSIC_EXTERN extra;
	 * NowPlayingFragment.playExternalMusic plays it and then sets it back to null.
	 */
	private String externalMusicPath;

	/**
	 * Page to open on start, read from the INTENT_EXTRA_MSG_TARGET_FRAGMENT extra with the home
	 * page as default; onCreate replaces it with the now-playing page when an external track is
	 * given.
	 */
	public int targetFragment = 0;

	/**
	 * Static, so the count is shared by all instances of the activity and survives its recreation.
	 */
	private static int backPressCount;

	/**
	 * Two-step exit: the first call shows a toast and raises the count to 1, and the next call
	 * resets it to 0 and finishes. For example, back on the home page shows the toast, and back
	 * again closes the activity.
	 */
	private void handleBackPress() {
		if (backPressCount >= 1) {
			backPressCount = 0;
			try {
				finish();
			} catch (Exception e) {
			}
		} else {
			SingletonCommonUtil.showToastMessage(appContext,
					"Press again to exit.");
			backPressCount++;
		}
	}

	/**
	 * Filled by each fragment's onAttach and cleared in releasePlayer.
	 */
	private final List<OnClickViewListener> pageChangeListeners = new ArrayList<OnClickViewListener>();

	public void registerPageChangeListener(OnClickViewListener listener) {
		if (listener != null) {
			this.pageChangeListeners.add(listener);
		}
	}

	/**
	 * Called from onPageSelected with the new position boxed as an Integer; each fragment listener
	 * casts it back and compares it with its own page constant.
	 */
	public void firePageChangeEvent(Object obj) {
		for (OnClickViewListener listener : this.pageChangeListeners) {
			if (listener != null) {
				listener.onClick(obj);
			}
		}
	}

	private final List<OnClickViewListener> otherListeners = new ArrayList<OnClickViewListener>();

	/**
	 * Index of the selected page, updated in onPageSelected; onBackPressed and
	 * PlaylistFragment.updateDurationToUI read it.
	 */
	public int currentPage = 0;

	/********** Runtime permission starts *******/
	final String[] requiredPermissions = new String[] {
		 Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * On API 23 and later, removes every permission that is already granted and requests the rest
	 * in one call with request code 200. If all are granted, the list is empty and no request is
	 * made. On earlier versions permissions are granted at install time, so nothing is done.
	 */
	public void askPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				List<String> permissions = new ArrayList<>(
						Arrays.asList(this.requiredPermissions));
				Iterator<String> iterator = permissions.iterator();
				while (iterator.hasNext()) {
					if (ContextCompat.checkSelfPermission(appContext,
							iterator.next()) == PackageManager.PERMISSION_GRANTED) {
						iterator.remove();
					}
				}
				if (permissions.size() > 0) {
					requestPermissions(
							permissions.toArray(new String[permissions.size()]),
							200);
				}
			} catch (Exception e) {
			}
		}
	}

	/********** Runtime permission ends *******/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		this.appContext = getApplicationContext();
		setUnlockKeyGaurdFlags();

		SingletonUtility.getSettingsPreferences(this.appContext)
				.setAdShownAfterOpened(false);

		// An external track always wins: it forces the now-playing page whatever target the intent
		// asked for.
		this.targetFragment = getIntent().getIntExtra(
				INTENT_EXTRA_MSG_TARGET_FRAGMENT, FRAGMENT_HOME_PAGE);
		this.externalMusicPath = getIntent().getStringExtra(
				INTENT_PLAY_MUSIC_EXTERN);
		if (!TextUtils.isEmpty(this.externalMusicPath)) {
			this.targetFragment = FRAGMENT_NOWPLAYING_PAGE;
		}
		// Page switches are posted with FRAGMENT_CHANGE_DELAY_LONG instead of being made directly,
		// because the pager is only created by setupViewPager further down and the message is
		// handled after onCreate returns.
		if (this.targetFragment == FRAGMENT_PLAYLIST_PAGE) {
			this.handle.sendEmptyMessageDelayed(FRAGMENT_PLAYLIST_PAGE, FRAGMENT_CHANGE_DELAY_LONG);
		} else if (this.targetFragment == FRAGMENT_NOWPLAYING_PAGE) {
			this.handle.sendEmptyMessageDelayed(FRAGMENT_NOWPLAYING_PAGE, FRAGMENT_CHANGE_DELAY_LONG);
		} else {
			// Open Now playing fragment if the player is paused
			MediaPlayerHelper mediaPlayerHelper = MediaPlayerService
					.getMediaPlayerHelper();
			// With the home target and a paused player, the now-playing page is opened instead; a
			// null helper leaves the home page in place.
			if (mediaPlayerHelper != null
					&& mediaPlayerHelper.getMPlayerInstance().isPaused()) {
				this.handle.sendEmptyMessageDelayed(FRAGMENT_NOWPLAYING_PAGE, FRAGMENT_CHANGE_DELAY_LONG);
			}
		}
		askPermissions();
		setupViewPager();
		stayScreenOn();
	}

	/**
	 * Setup views including viewpager, viewpager listeners, transition,
	 * scrollers etc
	 */

	final private void setupViewPager() {
		// Uses the platform FragmentManager, which matches the v13 FragmentStatePagerAdapter and
		// the android.app.Fragment subclasses below.
		this.pagerAdapter = new MainPagerAdapter(getFragmentManager());
		this.viewPager = (ViewPager) findViewById(R.id.container);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setCurrentItem(0);

		// Keeps up to two pages on each side of the current one alive, so switching among nearby
		// pages does not destroy and re-create their fragments.
		this.viewPager.setOffscreenPageLimit(2);
		this.viewPager.setPageTransformer(false, new RotateDownTransformer());

		// Swap the pager's scroller for one with a slower page switch
		try {
			// Reflection looks up the pager's declared field "mScroller". If the field is missing or
			// cannot be set, the catches leave the pager's default scroller in place.
			final Field scrollerField = ViewPager.class
					.getDeclaredField("mScroller");
			// The field is not public, so access checks must be turned off before it can be
			// replaced.
			scrollerField.setAccessible(true);
			final FixedSpeedScroller scroller = new FixedSpeedScroller(
					this.viewPager.getContext(),
					new DecelerateInterpolator());
			// Page changes take 900 ms on a decelerating curve instead of the default duration.
			scroller.setDurationAnim(900);
			scrollerField.set(this.viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// currentPage is set before the listeners fire, so a listener that reads it
				// already sees the new page.
				MainActivity.this.currentPage = position;
				firePageChangeEvent(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * A fragment containing the NOW PLAYING fragment.
	 */

	public static class NowPlayingFragment extends BaseFragment {

		private ImageView albumCover;
		private TextView titleView, totalDurationView, currentDurationView;
		private LayoutInflater inflater;
		private Slider progressSlider;
		/**
		 * Taken from SingletonUtility in onCreateView; all playback, seeking and duration
		 * formatting on this page go through it.
		 */
		private MediaPlayerPlugin player;
		private ImageView exitButton;
		private Typeface typeface;
		private LinearLayout backLayout,nextLayout;

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Puts a fixed key/value pair into the bundle before calling super, so the saved state
			// is never empty.
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (activity instanceof MainActivity) {
				this.activity = (MainActivity) activity;
			}
			// Registers once per attach. When the now-playing page is selected, it restarts the
			// duration tick and reloads the cover, title and slider range through showPlayControl;
			// selecting other pages leaves this page untouched.
			this.activity.registerPageChangeListener(new OnClickViewListener() {
				@Override
				public void onClick(Object position) {
					int index = (Integer) position;
					currentPagePosition = index;
					if (index == FRAGMENT_NOWPLAYING_PAGE) {
						showPlayControl();
					}
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.context = getActivity().getApplicationContext();
			this.inflater = inflater;
			// The helper holds this same plugin, and it may not exist yet when the view is built.
			this.player = SingletonUtility.getMediaPlayerPluginInstance(this.context);
			// A missing or unreadable font leaves typeface null, and setupListeners then keeps the
			// title's default font.
			try {
				this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/note.ttf");
			} catch (Exception e) {
			}
			this.view = (ViewGroup) inflater.inflate(
					R.layout.fragment_now_playing, container, false);
			this.music_stop_iv = (ImageView) this.view
					.findViewById(R.id.music_stop_iv);
			this.backLayout = (LinearLayout) this.view
					.findViewById(R.id.music_back_ll);
			this.nextLayout = (LinearLayout) this.view
					.findViewById(R.id.music_next_ll);
			this.progressSlider = (Slider) this.view
					.findViewById(R.id.progress_s);
			this.albumCover = (ImageView) this.view
					.findViewById(R.id.album_cover_iv);
			this.titleView = (TextView) this.view
					.findViewById(R.id.current_track_name_tv);
			this.totalDurationView = (TextView) this.view
					.findViewById(R.id.track_total_duration_tv);
			this.currentDurationView = (TextView) this.view
					.findViewById(R.id.track_current_duration_tv);
			this.exitButton = (ImageView) this.view
					.findViewById(R.id.exit_iv);

			this.albumCover.setScaleType(ImageView.ScaleType.FIT_XY);

			// Listener registration, wiring and the external play request run only after all views
			// are found, because the listeners reference those fields.
			registerMediaPlayerListener();
			setupListeners();
			playExternalMusic();
			return this.view;
		}

		/**
		 * Runs on every view creation but acts only once per external path. The path is handed to
		 * the helper, PLAY_MUSIC is posted to the inherited handle, and the activity field is
		 * cleared so a later rebuild of the view does not restart the track.
		 */
		private void playExternalMusic() {
			// Play a track passed in from outside the app
			if (!TextUtils.isEmpty(this.activity.externalMusicPath)) {
				MediaPlayerService.getMediaPlayerHelper().setSelectedMusicForPlay(this.activity.externalMusicPath);
				handle.sendEmptyMessage(PLAY_MUSIC);
				this.activity.externalMusicPath = null;
			}

		}

		private void setupListeners() {
			if (this.typeface != null) {
				this.titleView.setTypeface(this.typeface);
			}
			// Only drags by the user seek; programmatic updates from updateDurationToUI arrive
			// with fromUser false and are ignored.
			this.progressSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
				@Override
				public void onPositionChanged(Slider view,
						boolean fromUser, float oldPos, float newPos, int oldValue,
						int newValue) {
					if (fromUser) {
						player.seekTo(newValue);
					}
				}
			});
			// Exit order: the forced-stop flag is set first, then the service is stopped, the
			// player stopped and the activity finished.
			this.exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayerService.getMediaPlayerHelper().setStoppedForcefully(
							true);
					MediaPlayerService.stopService(context);
					player.stopPlay();
					activity.finish();
				}
			});
			this.music_stop_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A player that is neither paused nor playing changes nothing here except the
					// icon refresh and the notification update.
					try {
						if (player.isPaused()) {
							// User should play
							MediaPlayerService.getMediaPlayerHelper()
									.setStoppedForcefully(false);
							player.resumePlay();
						} else if (player.isPlaying()) {
							// User should stop it
							MediaPlayerService.getMediaPlayerHelper()
									.setStoppedForcefully(true);
							// hidePlayControl cancels the pending tick and shows the play icon
							// before the pause is issued.
							hidePlayControl();
							player.pausePlay();
						}
						// The icon is read back from the player after the change, and the helper
						// then refreshes its task-bar notification to match.
						updatePlayIcon();
						MediaPlayerService.getMediaPlayerHelper()
								.notifyMusicToTaskBar();
					} catch (Exception e) {

					}
				}
			});
			this.nextLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingletonCommonUtil.vibrate(context);
					MediaPlayerService.getMediaPlayerHelper().playNextSong();
				}
			});
			this.backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingletonCommonUtil.vibrate(context);
					MediaPlayerService.getMediaPlayerHelper().playPrevSong();
				}
			});
		}

		/**
		 * Shows the play icon while paused and the pause icon in every other state, including
		 * stopped.
		 */
		private void updatePlayIcon() {
			if (this.player.isPaused()) {
				this.music_stop_iv.setImageResource(R.mipmap.ic_play);
			} else {
				this.music_stop_iv.setImageResource(R.mipmap.ic_pause);
			}
		}

		@Override
		protected void cleanupObjects() {
		}

		@Override
		protected void showPlayControl() {
			// Without a player nothing is scheduled or loaded.
			if (this.player != null) {
				// Queues the MUSIC_CURRENT_DURATION tick one second ahead; updateDurationToUI
				// removes and re-posts this same message only while playing.
				handle.sendEmptyMessageDelayed(MUSIC_CURRENT_DURATION, 1000);
				// Load album art image from metadata
				this.player.getMusicDetails(context,new OnCompleteListener() {
					@Override
					public void onComplete(Object results) {
						if (results != null
								&& results instanceof MediaMetadataBean) {
							final MediaMetadataBean metaBean = (MediaMetadataBean) results;
							try {
								final Bitmap cover = metaBean
										.getAlbumCoverImage();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Set album cover
											if (cover != null) {
												albumCover
														.setImageBitmap(cover);
											} else {
												// Default album cover
												try {
													// With no embedded cover, the default image is
													// chosen by the current orientation, and the
													// portrait image is the fallback if reading the
													// configuration throws.
													if (getResources()
															.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
														// Landscape
														albumCover
																.setImageResource(R.mipmap.bg_music_album_landscape);
													} else {
														// Portrait
														albumCover
																.setImageResource(R.mipmap.bg_music_album_vertical);
													}
												} catch (Exception e) {
													try {
														albumCover
																.setImageResource(R.mipmap.bg_music_album_vertical);
													} catch (Exception e1) {
														logMessage("run() - ### Exception: "
																+ e1.getMessage());
														e.printStackTrace();
													} catch (Error e1) {
													}
												}
											}
											// Set track name
											try {
												if (titleView != null) {
													titleView
															.setText(metaBean.getTitle());
													// setSelected(true) is what starts marquee scrolling
													// of a long title when the layout enables it.
													titleView.setSelected(true);
												}
												// The slider range runs from 0 to the player's
												// duration, the same scale that seekTo receives from
												// user drags.
												if (progressSlider != null) {
													// Set max duration
													progressSlider.setValueRange(
																	0,
																	player.getDuration(),
																	false);
													// Set total duration
													if (totalDurationView != null) {
														totalDurationView
																.setText(player.getDurationToDisplayFormat(player
																		.getDuration()));
													}
												}
											} catch (Exception e) {
											}
										}
									});
								}
							} catch (Exception e) {
							}
						}
					}
				});
				
				// The pause icon is set immediately, before the metadata callback returns.
				if (this.music_stop_iv != null) {
					try {
						this.music_stop_iv
							.setImageResource(R.mipmap.ic_pause);
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		protected void hidePlayControl() {
			// Cancelling the pending tick stops the duration updates until showPlayControl queues
			// a tick again.
			handle.removeMessages(MUSIC_CURRENT_DURATION);
			if (this.music_stop_iv != null) {
				try {
					this.music_stop_iv.setImageResource(R.mipmap.ic_play);
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void loadMusics() {
		}

		@Override
		protected void updateDurationToUI(int seekPosition) {
			// While paused, the passed position is replaced by the player's stored paused position
			// and the icon is refreshed, so the slider and text show where playback stopped.
			if (this.player.isPaused()) {
				seekPosition = this.player.getPausedSeekPosition();
				updatePlayIcon();
			}
			this.progressSlider.setValue(seekPosition, false);
			this.currentDurationView.setText(this.player
					.getDurationToDisplayFormat(seekPosition));

			// Removing before re-posting keeps at most one tick queued, and nothing is re-posted
			// once playback is not running, which ends the updates.
			handle.removeMessages(MUSIC_CURRENT_DURATION);
			if (this.player.isPlaying()) {
				handle.sendEmptyMessageDelayed(MUSIC_CURRENT_DURATION, 1000);
			}
		}

		private static final void logMessage(String msg) {
			AppLogger.log("NowPlayingFragment", "NPF - " + msg);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}

	/**
	 * A fragment containing the MUSIC LIST ui.
	 */
	public static class PlaylistFragment extends BaseFragment {

		/**
		 * Distance the playback control is moved down by hidePlayControl. It is static and
		 * overwritten in onCreateView with the value converted from 180 px, so the default of 300
		 * applies only before the first view is created.
		 */
		protected static int dpVolumeControlHide = 300; // default

		private LayoutInflater inflater;
		private View contentView;

		private TextView titleView, artistView, albumView, selectedTitleView;
		private CircleImageView albumCoverView;

		private ImageView stopButton, backButton, nextButton;

		private RelativeLayout volumeControlLayout;
		private Slider volumeSlider;
		private Slider progressSlider;
		private SectionTitleIndicator sectionIndicator;
		private VerticalRecyclerViewFastScroller fastScroller;
		
		private EditText searchField;
		private ImageView searchIcon;
		private boolean searchActive;
		private TextView totalDurationView, currentDurationView;
		private Typeface typeface;
		private LinearLayoutManager layoutManager;
		private MediaPlayerPlugin player;
		private ImageView nowPlayingButton, loopModeButton;

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (activity instanceof MainActivity) {
				this.activity = (MainActivity) activity;
			}
			// When the playlist page is selected, ads are shown, LOAD_MUSIC is posted 900 ms
			// later, the control is shown or hidden by play state, the duration and highlight
			// ticks are rescheduled and the loop icon is redrawn. Leaving the page destroys the ad
			// objects.
			this.activity.registerPageChangeListener(new OnClickViewListener() {
				@Override
				public void onClick(Object position) {
					int index = (Integer) position;
					currentPagePosition = index;
					if (index == FRAGMENT_PLAYLIST_PAGE) {
						showAdBannerAdMob();
						showInterstitialAd();

						// The 900 ms delay equals the page-change duration set on the pager's
						// scroller in setupViewPager.
						handle.sendEmptyMessageDelayed(LOAD_MUSIC, 900);
						showPlayControl();
						scheduleUiRefresh();
						updateLoopModeIcon();
					} else {
						destroyAdsObject();
					}
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			this.context = getActivity().getApplicationContext();
			this.inflater = inflater;
			// The player stays null when the helper does not exist yet.
			if (MediaPlayerService.getMediaPlayerHelper() != null) {
				this.player = MediaPlayerService.getMediaPlayerHelper()
						.getMPlayerInstance();
			}
			// px to dp
			dpVolumeControlHide = SingletonCommonUtil.getDpFromPxVal(
					this.context, 180);
			try {
				this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/note.ttf");
			} catch (Exception e) {
			}
			this.view = (ViewGroup) inflater.inflate(
					R.layout.fragment_playlist, container, false);
			this.volumeControlLayout = (RelativeLayout) this.view
					.findViewById(R.id.volume_control_rl);
			this.stopButton = (ImageView) this.view
					.findViewById(R.id.music_stop_iv);
			this.backButton = (ImageView) this.view
					.findViewById(R.id.music_back_iv);
			this.nextButton = (ImageView) this.view
					.findViewById(R.id.music_next_iv);
			this.progressSlider = (Slider) this.view
					.findViewById(R.id.progress_s);
			this.searchField = (EditText) this.view
					.findViewById(R.id.search_et);
			this.searchIcon = (ImageView) this.view
					.findViewById(R.id.search_icon_iv);
			this.totalDurationView = (TextView) this.view
					.findViewById(R.id.track_total_duration_tv);
			this.currentDurationView = (TextView) this.view
					.findViewById(R.id.track_current_duration_tv);
			this.nowPlayingButton = (ImageView) this.view
					.findViewById(R.id.now_playing_iv);
			this.loopModeButton = (ImageView) this.view
					.findViewById(R.id.mode_loop_iv);
			this.play_list_rv = (RecyclerView) this.view
					.findViewById(R.id.play_list_rv);
			fastScroller = (VerticalRecyclerViewFastScroller) this.view
					.findViewById(R.id.fast_scroller);
			sectionIndicator = (SectionTitleIndicator) this.view
					.findViewById(R.id.fast_scroller_section_title_indicator);
			// Listener registration, recycler setup and control wiring run after all findViewById
			// calls, because each of them uses these fields.
			registerMediaPlayerListener();

			setRecyclerViewLayoutManager();

			setupListeners();

			return this.view;
		}

		/**
		 * With visible true, shows the field, focuses it and asks for the soft keyboard. With
		 * visible false, hides the keyboard and drops focus, and hides the field only when
		 * removeText is true.
		 */
		private void setSearchVisible(EditText searchField, boolean visible,
				boolean removeText) {
			InputMethodManager inputMethodManager = (InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (visible) {
				searchField.setVisibility(View.VISIBLE);
				searchField.requestFocus();
				inputMethodManager.showSoftInput(searchField,
						InputMethodManager.SHOW_IMPLICIT);
			} else {
				if (removeText) {
					searchField.setVisibility(View.INVISIBLE);
				}
				searchField.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(
						searchField.getWindowToken(), 0);
			}
		}

		/**
		 * Attaches the fast scroller and its letter indicator to the list, then installs a fresh
		 * LinearLayoutManager while keeping the scroll spot: the first completely visible position
		 * of any previous manager is read before the swap and scrolled to afterwards, and it is 0
		 * on the first call.
		 */
		public void setRecyclerViewLayoutManager() {
			fastScroller.setRecyclerView(this.play_list_rv);
			fastScroller.setSectionIndicator(sectionIndicator);
			this.play_list_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Show the first letter of the item in the
					// SectionTitleIndicator
					try {
						// Uses the topmost attached row; a blank name makes substring throw, and
						// the catch leaves the indicator unchanged.
						View childView = recyclerView.getChildAt(0);
						if (childView != null) {
							TextView nameView = (TextView) childView.findViewById(R.id.music_name_tv);
							String name = nameView.getText().toString();
							sectionIndicator.setTitleText(name.substring(0,1));
						}
					} catch (Exception e) {
					}
				}
			});
			int currentPosition = 0;
			if (this.play_list_rv.getLayoutManager() != null) {
				currentPosition = ((LinearLayoutManager) this.play_list_rv.getLayoutManager())
						.findFirstCompletelyVisibleItemPosition();
			}
			this.layoutManager = new LinearLayoutManager(getActivity());
			this.play_list_rv.setLayoutManager(this.layoutManager);
			this.play_list_rv.scrollToPosition(currentPosition);
		}

		private void setupListeners() {
			// Starts with the control slid out of view until a page selection shows it.
			hidePlayControl();
			this.progressSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
						@Override
						public void onPositionChanged(Slider view,
								boolean fromUser, float oldPos, float newPos, int oldValue,
								int newValue) {
							if (fromUser) {
								player.seekTo(newValue);
							}
						}
					});
			// Toggles between random and loop order as stored in the helper, then redraws the icon
			// from that stored value.
			this.loopModeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayerService.getMediaPlayerHelper().setRandomPlay(
							!MediaPlayerService.getMediaPlayerHelper()
									.isRandomPlay());
					updateLoopModeIcon();
				}
			});
			// Goes through the activity handle, so the page switch runs on the next main-loop pass
			// like any other page message.
			this.nowPlayingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.handle.sendEmptyMessage(FRAGMENT_NOWPLAYING_PAGE);
				}
			});
			// Opening shows the field and keyboard and switches the icon to close. Closing hides
			// the field, clears the text and the filter and restores the search icon; setText also
			// triggers the text watcher below.
			this.searchIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!searchActive) {
						searchActive = true;
						setSearchVisible(searchField, true, true);
						searchIcon.setImageResource(R.mipmap.ic_close);
					} else {
						setSearchVisible(searchField, false, true);
						searchActive = false;
						searchField.setText("");
						searchIcon.setImageResource(R.mipmap.ic_search);
						if (playlistAdapter != null) {
							playlistAdapter.getFilter().filter("");
						}
					}
				}
			});
			this.searchField.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The icon and searchActive follow the text: any character shows close, and
					// empty text shows search. Every change refilters the adapter; for example,
					// typing "ab" filters by "a" and then by "ab".
					if (s.length() > 0) {
						searchActive = true;
						searchIcon.setImageResource(R.mipmap.ic_close);
					} else {
						searchActive = false;
						searchIcon.setImageResource(R.mipmap.ic_search);
					}
					if (playlistAdapter != null) {
						playlistAdapter.getFilter().filter(s);
					}
				}

				public void afterTextChanged(Editable s) {
				}
			});
			// Stops only a playing track, flagging the stop as forced first; when nothing is
			// playing, the tap only deselects the title view if one is set.
			this.stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedTitleView != null) {
						selectedTitleView.setSelected(false);
					}
					if (player.isPlaying()) {
						MediaPlayerService.getMediaPlayerHelper()
								.setStoppedForcefully(true);
						MediaPlayerService.getMediaPlayerHelper().stopPlay();
						hidePlayControl();
					}
				}
			});
			this.nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayerService.getMediaPlayerHelper().playNextSong();
				}
			});
			this.backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayerService.getMediaPlayerHelper().playPrevSong();
				}
			});

		}

		/**
		 * Random mode shows the random icon, and any other mode shows the loop icon; does nothing
		 * before the view exists.
		 */
		private void updateLoopModeIcon() {
			if (loopModeButton != null) {
				if (MediaPlayerService.getMediaPlayerHelper().isRandomPlay()) {
					loopModeButton.setImageResource(R.mipmap.ic_mode_random);
				} else {
					loopModeButton.setImageResource(R.mipmap.ic_mode_loop);
				}
			}
		}

		@Override
		protected void hidePlayControl() {
			// translationY is relative to the laid-out position, so the control slides down by
			// dpVolumeControlHide pixels and back to 0 in showPlayControl.
			if (this.volumeControlLayout != null) {
				this.volumeControlLayout.animate().translationY(
						PlaylistFragment.dpVolumeControlHide);
			}
		}

		@Override
		protected void showPlayControl() {
			// A player that exists but is not playing keeps the control hidden. Otherwise the
			// control slides back to its layout position, and the slider range and total duration
			// are refreshed from the track metadata.
			if (this.player != null && !this.player.isPlaying()) {
				hidePlayControl();
			} else {

				if (this.volumeControlLayout != null) {
					this.volumeControlLayout.animate().translationY(0);
				}

				try {
					// Load track details to update the durations
					this.player.getMusicDetails(context,new OnCompleteListener() {
						@Override
						public void onComplete(Object results) {
							if (results != null
									&& results instanceof MediaMetadataBean) {
								final MediaMetadataBean metaBean = (MediaMetadataBean) results;
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (progressSlider != null) {
												// Set max duration
												progressSlider.setValueRange(0,
																player.getDuration(),
																false);
												// Set total duration
												if (totalDurationView != null) {
													totalDurationView
													.setText(player.getDurationToDisplayFormat(player
															.getDuration()));
												}
											}
										}
									});
								}
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Removing both messages first stops a second set from queuing when the page is selected
		 * again within a second; both then fire one second later.
		 */
		private void scheduleUiRefresh() {
			handle.removeMessages(MUSIC_CURRENT_DURATION);
			handle.removeMessages(HIGHLIGHT_ITEM);

			handle.sendEmptyMessageDelayed(MUSIC_CURRENT_DURATION, 1000);
			handle.sendEmptyMessageDelayed(HIGHLIGHT_ITEM, 1000);
		}

		/**
		 * Builds the list only when the helper has media data. With no selected directory it sends
		 * the user back to the home page. Otherwise the file set of that directory is saved to
		 * settings and handed to a new adapter, whose item clicks call playTrack with the
		 * position.
		 */
		@Override
		protected void loadMusics() {
			try {
				if (MediaPlayerService.getMediaPlayerHelper().getMediaData() != null) {
					this.currentlyLoadedDir = MediaPlayerService
							.getMediaPlayerHelper().getSelectedMusicDir();
					if (this.currentlyLoadedDir == null) {
						this.activity.handle.sendEmptyMessage(FRAGMENT_HOME_PAGE);
					} else {
						// Load only selected directory
						Set<String> musicFiles = MediaPlayerService.getMediaPlayerHelper().
								getMediaData(MediaPlayerService.getMediaPlayerHelper().getSelectedMusicDir());
						getSettingsPreferencesInstances().saveCurrentTrackFiles(musicFiles);
						// Setup playlist view and adapter
						this.playlistAdapter = new PlaylistAdapter(
								getActivity(), musicFiles,
								new OnClickViewListener() {
									@Override
									public void onClick(Object position) {
										int playPosition = (Integer) position;
										playTrack(playPosition);
									}
								});

						this.play_list_rv.setAdapter(this.playlistAdapter);
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * The service is started, the path resolved by index in the adapter, the row highlighted
		 * and the helper given the track, and only then is PLAY_MUSIC posted, 50 ms later.
		 */
		private void playTrack(int position) {
			MediaPlayerService.startService(context);
			String filePath = this.playlistAdapter.getFilePathByIndex(position);
			this.playlistAdapter.setHighlightItem(position);
			MediaPlayerService.getMediaPlayerHelper().setSelectedMusicForPlay(
					filePath);
			handle.sendEmptyMessageDelayed(PLAY_MUSIC, 50);
		}

		@Override
		protected void updateDurationToUI(int seekPosition) {
			// Always update progressbar position here
			this.progressSlider.setValue(seekPosition, false);
			this.currentDurationView.setText(this.player
					.getDurationToDisplayFormat(seekPosition));

			handle.removeMessages(MUSIC_CURRENT_DURATION);

			if (this.player.isPlaying()) {
				handle.sendEmptyMessageDelayed(MUSIC_CURRENT_DURATION, 1000);
			}
			// The position is treated as milliseconds and turned into whole seconds. Example:
			// 66500 becomes 66, and 66 - (66 / 60) * 60 = 66 - 60 = 6, so the seconds part is 6.
			// With one tick per second this matches about once per minute of playback while the
			// playlist page is current, and the now-playing page then opens 600 ms later.
			seekPosition = seekPosition / 1000;
			int seconds = seekPosition - (seekPosition / 60) * 60;
			// Switch to the now playing page when the seconds part of the
			// position reaches 6 while the playlist is shown
			if (seconds == 6 && (this.activity.currentPage == FRAGMENT_PLAYLIST_PAGE)) {
				activity.handle.sendEmptyMessageDelayed(FRAGMENT_NOWPLAYING_PAGE, 600);
			}

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The tick is cancelled before the fields are nulled, because updateDurationToUI
			// dereferences the slider and the player.
			handle.removeMessages(MUSIC_CURRENT_DURATION);
			cleanupObjects();
		}

		@Override
		protected void cleanupObjects() {
			// Clears the adapter's data, then nulls the view and player references in field order;
			// if a removeAllViews call throws, the fields after it keep their values.
			if (this.playlistAdapter != null) {
				this.playlistAdapter.clearData();
			}
			try {
				this.volumeSlider = null;
				this.inflater = null;
				this.contentView = null;
				this.titleView = null;
				this.artistView = null;
				this.albumView = null;
				this.selectedTitleView = null;
				this.albumCoverView = null;
				this.stopButton = null;
				this.backButton = null;
				this.nextButton = null;
				this.volumeControlLayout = null;
				this.progressSlider = null;
				this.sectionIndicator = null;
				this.fastScroller.removeAllViews();
				this.fastScroller = null;
				this.searchField = null;
				this.searchIcon = null;
				this.play_list_rv = null;
				this.totalDurationView = null;
				this.currentDurationView = null;
				this.typeface = null;
				this.layoutManager.removeAllViews();
				this.layoutManager = null;
				this.player = null;
				this.nowPlayingButton = null;
				this.loopModeButton = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A fragment containing the HOME UI.
	 */
	public static class HomeFragment extends BaseFragment {

		/**
		 * Handles RESCAN_MUSIC_FOLDERS on the thread that created the fragment and ignores other
		 * codes.
		 */
		private final Handler scanHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESCAN_MUSIC_FOLDERS:
					rescanMedia();
					break;
				}
			};
		};

		private LinearLayout dirListLayout;
		private View itemView;
		private TextView dirNameView;
		private TextView dirPathView;
		private LayoutInflater inflater;
		private Button filesCountButton;
		private Typeface digitalTypeface;
		private Typeface headerTypeface;
		private RelativeLayout loadingLayout;
		private List<File> storagePaths;
		private ActionButton actionButton;
		private ViewGroup containerGroup;
		private ImageView proximityIcon, equalizerIcon, forceSyncIcon;

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (activity instanceof MainActivity) {
				this.activity = (MainActivity) activity;
			}
			// On the home page, shows the banner and, when the helper's player is playing or
			// paused, the floating button that jumps to now playing. A null helper throws inside
			// the try and is ignored. Other pages destroy the ad objects.
			this.activity.registerPageChangeListener(new OnClickViewListener() {
				@Override
				public void onClick(Object position) {
					int index = (Integer) position;
					currentPagePosition = index;
					if (index == FRAGMENT_HOME_PAGE) {
						showAdBannerAdMob();
						try {
							MediaPlayerPlugin mPlayer = MediaPlayerService
									.getMediaPlayerHelper()
									.getMPlayerInstance();
							if (mPlayer != null
									&& (mPlayer.isPlaying() || mPlayer
											.isPaused())) {
								showActionButton();
							}
						} catch (Exception e) {
						}
					} else {
						destroyAdsObject();
					}
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.context = getActivity().getApplicationContext();
			this.inflater = inflater;
			this.containerGroup = container;
			this.view = (ViewGroup) inflater.inflate(R.layout.fragment_home,
					container, false);
			this.dirListLayout = (LinearLayout) this.view
					.findViewById(R.id.dir_list_ll);
			this.actionButton = (ActionButton) this.view
					.findViewById(R.id.action_button);
			this.proximityIcon = (ImageView) this.view
					.findViewById(R.id.proximity_iv);
			this.equalizerIcon = (ImageView) this.view
					.findViewById(R.id.equilizer_iv);
			this.forceSyncIcon = (ImageView) this.view
					.findViewById(R.id.force_sync_iv);
			this.loadingLayout = (RelativeLayout) this.view
					.findViewById(R.id.loading_screen_rl);
			// Both fonts load in one try, so if the first fails the second is not attempted, and
			// any null font leaves the widgets with their default typeface.
			try {
				this.digitalTypeface = Typeface.createFromAsset(
						this.context.getAssets(), "fonts/digital-7.ttf");
				this.headerTypeface = Typeface.createFromAsset(
						this.context.getAssets(), "fonts/good_times.ttf");
			} catch (Exception e) {
			}

			showAdBannerAdMob();

			setupListeners();

			// The proximity icon is drawn from the stored setting before the directory scan
			// starts.
			updateProximityIcon();
			// Scan all directories and files
			loadDirectories();
			return this.view;
		}

		private void setupListeners() {
			this.proximityIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingletonCommonUtil.vibrate(context);
					// The tap asks for the opposite of the stored setting; setProximityMode
					// decides whether the change needs confirmation.
					boolean val = !getSettingsPreferencesInstances()
							.isProximityModeEnabled();
					setProximityMode(val);
				}
			});
			this.equalizerIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingletonCommonUtil.vibrate(context);
					Intent intent = new Intent(context,
							EqualizerViewActivity.class);
					startActivity(intent);
				}
			});
			this.forceSyncIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingletonCommonUtil.vibrate(context);
					SingletonCommonUtil.showToastMessage(context,
							getString(R.string.toast_scanning));
					// The rescan runs 500 ms after the toast, through scanHandler.
					scanHandler.sendEmptyMessageDelayed(RESCAN_MUSIC_FOLDERS, 500);
				}
			});
		}

		/**
		 * Without a proximity sensor, a dialog explains this and nothing changes. Enabling asks
		 * for confirmation, and only Enable stores the setting, registers the sensor and redraws
		 * the icon; Cancel leaves it off. Disabling stores the setting, unregisters the sensor and
		 * redraws at once. A failing feature check is ignored and the flow continues.
		 */
		private void setProximityMode(final boolean val) {
			try {
				// Check if device has proximity sensor
				final PackageManager pm = this.context.getPackageManager();
				if (!pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
					new MaterialDialog.Builder(getActivity())
							.title(getString(R.string.label_alert))
							.content(getString(R.string.msg_no_sensor_proximity))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).show();
					return;
				}
			} catch (Exception e) {
			}
			try {
				if (val) {
					MaterialDialog.Builder builder = new MaterialDialog.Builder(
							getActivity());
					builder.title(getString(R.string.label_alert));
					builder.negativeText("Cancel");
					builder.positiveText("Enable");
					builder.content(getString(R.string.msg_proximity_enable_alert))
							.onNegative(new MaterialDialog.SingleButtonCallback(){
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).onPositive(new MaterialDialog.SingleButtonCallback(){
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									getSettingsPreferencesInstances()
											.setProximityMode(val);
									SingletonCommonUtil.showToastMessage(
											context,
											getString(R.string.toast_proximity_enabled));
									// register
									MediaPlayerService
											.getMediaPlayerHelper()
											.registerProximitySensor();
									// change ui icon
									updateProximityIcon();
								}
							}).show();
				} else {
					getSettingsPreferencesInstances().setProximityMode(val);
					SingletonCommonUtil.showToastMessage(context,
							getString(R.string.toast_proximity_disabled));
					// un-register event
					MediaPlayerService.getMediaPlayerHelper()
							.unRegisterProximitySensor();
					// change ui icon
					updateProximityIcon();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Reads the stored setting, not the sensor state.
		 */
		private void updateProximityIcon() {
			if (getSettingsPreferencesInstances().isProximityModeEnabled()) {
				this.proximityIcon.setImageResource(R.mipmap.ic_proximity);
			} else {
				this.proximityIcon.setImageResource(R.mipmap.ic_proximity_off);
			}
		}

		@Override
		protected void showPlayControl() {
		}

		@Override
		protected void hidePlayControl() {
		}

		/**
		 * After the hide animation is removed, hide() drops the button out of view at once, and a
		 * new Handler calls show() 900 ms later, so the button reappears with its show animation
		 * each time the home page is selected. The click listener is set again on every call.
		 */
		private void showActionButton() {
			if (actionButton != null) {
				actionButton.removeHideAnimation();
				actionButton.hide();
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.handle
								.sendEmptyMessage(FRAGMENT_NOWPLAYING_PAGE);
					}
				});
				// Show again with animation after a delay
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						actionButton.show();
					};
				}.sendEmptyMessageDelayed(0, 900);
			}
		}

		/**
		 * Clearing the cached data first sends loadDirectories into its scanning branch when the
		 * cleared data reads back as null or empty.
		 */
		private void rescanMedia() {
			// Drop the cached media data
			MediaPlayerService.getMediaPlayerHelper().clearMediaData();
			// Start loading and scanning mp3 files
			loadDirectories();
			SingletonCommonUtil.showToastMessage(context,
					getString(R.string.toast_scan_completed));
		}

		@Override
		protected void loadMusics() {
		}

		/**
		 * Searches MP3 files in all storage locations
		 */

		private void loadDirectories() {
			// Old rows are removed on the calling thread before the background task starts, so a
			// rescan does not add duplicates.
			if (this.dirListLayout != null) {
				this.dirListLayout.removeAllViews();
			}
			new AsyncTask<Void, Integer, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loadingLayout.setVisibility(View.VISIBLE);
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the main thread. It reuses the helper's library when that has
					// entries; otherwise it scans every storage path and stores the result in the
					// helper. Any failure ends the whole pass without notice and keeps the rows
					// already posted.
					try {
						// Get library instance
						Map<String, Map<String, Set<String>>> library = MediaPlayerService
								.getMediaPlayerHelper().getMediaData();
						// if library not available, read mp3 files and dirs
						if (library == null || library.size() == 0) {
							FileSearchPlugin fileSearchPlugin = SingletonCommonUtil
									.getFileSearchPluginInstance(context);
							storagePaths = fileSearchPlugin
											.getStoragePath(context);

							// Each storage root becomes one library key; a root whose scan throws
							// is skipped, and the other roots still load.
							for (final File file : storagePaths) {
								final String filePath = file.getAbsolutePath();
								try {
									// scan files
									final Map<String, Set<String>> data = fileSearchPlugin
											.getMp3FilesList(file, true);
									// put to library map
									library.put(filePath, data);
								} catch (Exception e) {
								}
							}
							MediaPlayerService.getMediaPlayerHelper()
									.setMediaData(library);
						}
						// Loop through library and show in UI
						for (Map.Entry<String, Map<String, Set<String>>> innerMap : library
								.entrySet()) {
							// This is external card, internal card etc.,
							final String parentPath = innerMap.getKey();
							// The header label is the last path segment; for example,
							// /storage/sdcard1 gives sdcard1, and a root whose last segment is 0
							// is shown as Internal.
							try {
								// Add header name for all storage locations
								final String label = parentPath
										.substring(parentPath.lastIndexOf("/") + 1,
												parentPath.length());
								// UI changes are posted with runOnUiThread in discovery order, so
								// each header is queued before the directory rows beneath it.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (label.equals("0")) {
											addStorageHeader("Internal");
										} else {
											addStorageHeader(label);
										}
									}
								});
							} catch (Exception e) {
							}

							for (Map.Entry<String, Set<String>> list : innerMap
									.getValue().entrySet()) {
								final Set<String> files = list.getValue();
								final String title = list.getKey();
								// The first file of a directory's set stands for the whole
								// directory when its path is shown.
								final String path = files.iterator().next();
								// Only entries whose sample file lies under the current root are
								// shown. Example: root /storage/sdcard1 and file
								// /storage/sdcard1/Music/a.mp3 give /Music/a.mp3, which is cut at
								// the last slash to /Music.
								if (path.startsWith(parentPath)) {
									String cleanPath = path.replace(
											parentPath, "");
									if (cleanPath.contains(".mp3")
											&& cleanPath.contains("/")) {
										// extract parent path
										cleanPath = cleanPath
												.substring(
														0,
														cleanPath
																.lastIndexOf("/"));
									}
									final String dirPath = cleanPath;
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The map key is both the title shown and the value
											// that openDirectory stores as the selected directory.
											addDirectoryItem(title, dirPath,
													files.size());
										}
									});
								}
							}
						}
					} catch (Exception e) {
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// onPostExecute is queued after the rows posted through runOnUiThread, so they
					// are already added when the loading overlay hides.
					loadingLayout.setVisibility(View.GONE);
				}
			}.execute();
		}

		/**
		 * Inflates one row with the name, relative path and file count in the digital font.
		 * itemView and its child fields are reused for every row, so they end up pointing at the
		 * last row added. A tap on the row opens the directory by its title.
		 */
		private void addDirectoryItem(final String title,
				final String dirPath, int itemsCount) {

			try {
				this.itemView = this.inflater.inflate(
						R.layout.inflate_dirlist_layout, null);
				this.dirNameView = (TextView) this.itemView
						.findViewById(R.id.dir_name_tv);
				this.dirPathView = (TextView) this.itemView
						.findViewById(R.id.dir_path_tv);
				this.filesCountButton = (Button) this.itemView
						.findViewById(R.id.dir_files_count_btn);
				try {
					this.filesCountButton.setTypeface(this.digitalTypeface);
				} catch (Exception e) {
				}

				this.dirNameView.setText(title);
				this.dirPathView.setText(dirPath);
				this.filesCountButton.setText(String.valueOf(itemsCount));
				this.itemView.setClickable(true);
				this.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDirectory(title);
					}
				});
				// Add view to parent layout
				this.dirListLayout.addView(this.itemView);
			} catch (Exception e) {
			}
		}

		/**
		 * Stores the directory that PlaylistFragment.loadMusics reads, then posts the page switch
		 * 50 ms later; selecting the playlist page then posts LOAD_MUSIC.
		 */
		private void openDirectory(String title) {
			MediaPlayerService.getMediaPlayerHelper().setSelectedMusicDir(
					title);
			this.activity.handle.sendEmptyMessageDelayed(FRAGMENT_PLAYLIST_PAGE, 50);
		}

		/**
		 * Follows the same pattern as addDirectoryItem, using the header layout and the header
		 * font.
		 */
		private void addStorageHeader(String label) {
			try {
				this.itemView = this.inflater.inflate(
						R.layout.inflate_dirheader_layout, null);
				TextView storageNameView = (TextView) this.itemView
						.findViewById(R.id.storage_name_tv);
				try {
					storageNameView.setTypeface(this.headerTypeface);
				} catch (Exception e) {
				}
				storageNameView.setText(label);

				// Add view to parent layout
				this.dirListLayout.addView(this.itemView);
			} catch (Exception e) {
			}
		}

		@Override
		protected void updateDurationToUI(int seekPosition) {
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		/**
		 * Removes the rows and drops references to views, fonts and the storage path list.
		 */
		@Override
		protected void cleanupObjects() {
			try {
				this.dirListLayout.removeAllViews();
				this.dirListLayout = null;

				this.itemView = null;
				this.dirNameView = null;
				this.dirPathView = null;
				this.inflater = null;
				this.filesCountButton = null;
				this.digitalTypeface = null;
				this.headerTypeface = null;

				this.storagePaths = null;
				this.actionButton = null;
				this.containerGroup = null;

				this.proximityIcon = null;
				this.equalizerIcon = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates a new fragment each time the pager asks for a page index and passes the 1-based page
	 * number under FRAGMENT_PAGE_NUM.
	 */
	static final class MainPagerAdapter extends FragmentStatePagerAdapter implements Constant {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			// Position 0 is stored as page number 1.
			bundle.putInt(FRAGMENT_PAGE_NUM, position + 1);
			if (position == FRAGMENT_HOME_PAGE) {
				fragment = new HomeFragment();
				fragment.setArguments(bundle);
			} else if (position == FRAGMENT_PLAYLIST_PAGE) {
				fragment = new PlaylistFragment();
				fragment.setArguments(bundle);
			} else if (position == FRAGMENT_NOWPLAYING_PAGE) {
				fragment = new NowPlayingFragment();
				fragment.setArguments(bundle);
			}
			// A position that matches none of the three page constants returns null.
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// Show NUMBER_OF_SCREENS pages.
			return NUMBER_OF_SCREENS;
		}
	}

	/**
	 * Back moves one page toward home: now playing goes to playlist and playlist goes to home. On
	 * home or any other page it falls through to the two-press exit. Page changes go through the
	 * handle like any other navigation.
	 */
	@Override
	public void onBackPressed() {
		switch (this.currentPage) {
		case FRAGMENT_HOME_PAGE:
			handleBackPress();
			break;
		case FRAGMENT_PLAYLIST_PAGE:
			handle.sendEmptyMessage(FRAGMENT_HOME_PAGE);
			break;
		case FRAGMENT_NOWPLAYING_PAGE:
			handle.sendEmptyMessage(FRAGMENT_PLAYLIST_PAGE);
			break;
		default:
			handleBackPress();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Access.isInteractive is true only between onResume and onPause, and onDestroy sets it
		// false again.
		Access.isInteractive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Access.isInteractive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Access.isInteractive = false;

		releasePlayer();
	}

	/**
	 * Clears the helper's media data, which loadDirectories reuses when present, and drops the
	 * listeners and pager references. The service is stopped only when no helper exists or it is
	 * not playing, so a playing track keeps going after the activity is gone.
	 */
	private void releasePlayer() {
		if (MediaPlayerService.getMediaPlayerHelper() != null) {
			MediaPlayerService.getMediaPlayerHelper().clearMediaData();
		}
		try {
			this.pageChangeListeners.clear();
			this.otherListeners.clear();
			this.pagerAdapter = null;
			this.viewPager = null;
		} catch (Exception e) {
		}
		if (MediaPlayerService.getMediaPlayerHelper() == null
				|| !MediaPlayerService.getMediaPlayerHelper().isPlaying()) {
			MediaPlayerService.stopService(appContext);
		}
	}

}
