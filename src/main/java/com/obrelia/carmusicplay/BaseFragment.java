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
import com.obrelia.common.util.plugin.EmailPlugin;

import java.util.Calendar;
import java.util.Date;

/**
 * Abstract, so only subclasses are created. Implementing Constant lets them use its constants
 * without qualifying them.
 */
public abstract class BaseFragment extends Fragment implements Constant{

	/**
	 * Protected and static final, so every subclass sees the same two codes, 100 and 1.
	 */
	protected static final int SHOWCASE_INTRO = 100;
	protected static final int SHOW_ADS = 1;

	private InterstitialAdHolder unusedHolderPlaceholder;
}
