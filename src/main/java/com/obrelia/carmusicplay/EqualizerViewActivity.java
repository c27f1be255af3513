/*
 * Shows and edits the audio equalizer owned by the media player service: a switch turns it on and
 * off, five seek bars set band levels, a wheel picks built-in presets, and a dialog lists, saves
 * and applies custom ones. onCreate binds the views, then setupControls starts the equalizer if it
 * is missing, refreshBands draws the ranges and levels, and setupWheel fills the wheel. The
 * selection is kept in settings as either a built-in preset index or a custom preset name, and
 * updateSelectedPresetLabel reads it back. Custom presets are stored in settings as JSON strings
 * and decoded into the presets list, which the dialog adapter shares.
 */
package com.obrelia.carmusicplay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.lukedeighton.wheelview.WheelView;
import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;
import com.rey.material.widget.Switch;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.access.SettingsPreferences;
import com.obrelia.carmusicplay.bean.PresetsBean;
import com.obrelia.carmusicplay.listener.OnSelection;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.carmusicplay.widget.EqualizerSeekBar;
import com.obrelia.carmusicplay.widget.TextDrawable;
import com.obrelia.common.util.SingletonCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EqualizerViewActivity extends BaseActivity implements Constant {
	private TextView bandMinTv,bandMaxTv;
	private Switch equalizerSwitch;
	/**
	 * The label, bottom label and seek bar arrays are all indexed by equalizer band number, so at
	 * most five bands can be shown.
	 */
	private final TextView[] topBandTvs=new TextView[5];
	private final TextView[] bottomBandTvs=new TextView[5];
	private WheelView presetWheel;
	/**
	 * Built-in preset names in equalizer order, followed by a trailing "+" entry that opens the
	 * custom preset dialog; the wheel adapter holds this same list.
	 */
	private final List<String> presetNames=new ArrayList<String>();
	private TextView presetSelectedTv;
	private ImageView deletePresetIv;
	private final EqualizerSeekBar[] bandSeekBars= new EqualizerSeekBar[5];
	private PresetWheelAdapter wheelAdapter;
	private MaterialDialog customDialog;
	/**
	 * Custom presets decoded from settings; the same list object is passed to PresetListAdapter,
	 * so a reload here changes what the dialog shows.
	 */
	private final List<PresetsBean> presets = new ArrayList<>();
	/**
	 * Set by updateSelectedPresetLabel when the stored selection names a custom preset, and read
	 * by setEnabledState to decide whether the delete icon is shown.
	 */
	private boolean hasCustomPreset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equalizer_layout);
		context=getApplicationContext();
		presetWheel=(WheelView) findViewById(R.id.preset_wheel_wv);
		equalizerSwitch=(Switch) findViewById(R.id.equalizer_enable_sw);
		bandMinTv=(TextView) findViewById(R.id.band_min_tv);
		bandMaxTv=(TextView) findViewById(R.id.band_max_tv);
		presetSelectedTv=(TextView) findViewById(R.id.preset_selected_tv);
		deletePresetIv=(ImageView) findViewById(R.id.delete_preset_iv);

		topBandTvs[0]=(TextView) findViewById(R.id.equi_one_top_tv);
		topBandTvs[1]=(TextView) findViewById(R.id.equi_two_top_tv);
		topBandTvs[2]=(TextView) findViewById(R.id.equi_three_top_tv);
		topBandTvs[3]=(TextView) findViewById(R.id.equi_four_top_tv);
		topBandTvs[4]=(TextView) findViewById(R.id.equi_five_top_tv);

		bottomBandTvs[0]=(TextView) findViewById(R.id.equi_one_bottom_tv);
		bottomBandTvs[1]=(TextView) findViewById(R.id.equi_two_bottom_tv);
		bottomBandTvs[2]=(TextView) findViewById(R.id.equi_three_bottom_tv);
		bottomBandTvs[3]=(TextView) findViewById(R.id.equi_four_bottom_tv);
		bottomBandTvs[4]=(TextView) findViewById(R.id.equi_five_bottom_tv);

		bandSeekBars[0]=(EqualizerSeekBar) findViewById(R.id.equalizer_one_esb);
		bandSeekBars[1]=(EqualizerSeekBar) findViewById(R.id.equalizer_two_esb);
		bandSeekBars[2]=(EqualizerSeekBar) findViewById(R.id.equalizer_three_esb);
		bandSeekBars[3]=(EqualizerSeekBar) findViewById(R.id.equalizer_four_esb);
		bandSeekBars[4]=(EqualizerSeekBar) findViewById(R.id.equalizer_five_esb);

		setUnlockKeyGaurdFlags();

		// setupControls must run before refreshBands, because it starts the equalizer that
		// refreshBands reads.
		setupControls();

		refreshBands();

		// setupWheel reloads the preset names, so names become available even if the equalizer was
		// only started inside setupControls.
		setupWheel();
		refreshSelectedPreset();
	}

	private void setupControls() {
		loadPresetNames();
		loadPresets();

		boolean isEnabled = getSettings().isEqualizerEnabled();
		// Without a running equalizer, every later getEqualizer() call would have nothing to read,
		// so one is started here first.
		if(getEqualizer()==null)
			MediaPlayerService.getMediaPlayerHelper().getEqualizerService().startEqualizer(context);
		setEnabledState(isEnabled);
		equalizerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				getSettings().setEqualizerEnabled(checked);
				setEnabledState(checked);
			}
		});

		equalizerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		deletePresetIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes whatever the stored selection names, then falls back to the selection
				// "0", which updateSelectedPresetLabel reads as built-in preset index 0.
				getSettings().deleteEqualizerPreset(getSettings().getEqualizerSelected());
				getSettings().setEqualizerSelected(String.valueOf(0));
				loadPresets();
				refreshBands();
				SingletonCommonUtil.showToastMessage(context, getString(R.string.toast_preset_deleted));
			}
		});
	}

	private void refreshSelectedPreset(){
		updateSelectedPresetLabel();
	}

	private void setEnabledState(boolean isEnabled) {
		equalizerSwitch.setChecked(isEnabled);
		// The delete icon appears only when a custom preset is selected and the equalizer is
		// enabled.
		if(hasCustomPreset){
			if(isEnabled)
				deletePresetIv.setVisibility(View.VISIBLE);
			else
				deletePresetIv.setVisibility(View.INVISIBLE);
		} else {
			deletePresetIv.setVisibility(View.INVISIBLE);
		}
		try {
			if(getEqualizer()!=null)
				getEqualizer().setEnabled(isEnabled);
			setViewTreeEnabled((RelativeLayout)findViewById(R.id.equalizer_controls_rl), isEnabled);
			//The masking view blocks touches and greys out the controls while disabled
			RelativeLayout maskingView=(RelativeLayout) findViewById(R.id.masking_view_rl);
			maskingView.setEnabled(isEnabled);
			// While disabled, the mask becomes clickable so it takes touches meant for the
			// controls beneath it.
			maskingView.setClickable(!isEnabled);
			if(isEnabled)
				maskingView.setBackgroundColor(Color.TRANSPARENT);
			else
				maskingView.setBackgroundColor(getResources().getColor(R.color.translucent_grey_light));
		} catch (Exception e){
		}

	}

	private void showPresetListDialog(){
		try {
			// The dialog is kept in a field so the selection callback below can cancel it.
			customDialog = new MaterialDialog.Builder(this)
					.title(getString(R.string.label_custom_effect))
					.positiveText(getString(R.string.label_save_new_effect))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							showSavePresetDialog();
						}
					})
					.adapter(new PresetListAdapter(this, presets, new OnSelection() {
						@Override
						public void onSelection(int position) {
							customDialog.cancel();

							String presetName = presets.get(position).getPresetName();
							getSettings().setEqualizerSelected(presetName);

							// The levels are pushed to the equalizer from the matching custom
							// preset, and the list is then reloaded from settings.
							applyPreset(presetName);
							loadPresets();
						}
					}), null)
					.show();
		} catch (Exception e){
		}
	}

	private void showSavePresetDialog()
	{try{
		new MaterialDialog.Builder(this)
				.title(getString(R.string.label_save_new_effect))
				.cancelable(true)
				.negativeText(getString(R.string.label_cancel))
				.positiveText(getString(R.string.label_save))
				.content(getString(R.string.label_custom_effect))
				.inputType(InputType.TYPE_CLASS_TEXT).input(getString(R.string.label_effect_name), null,
						new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {
								savePreset(String.valueOf(input));

							}
						}).show();
	} catch (Exception e){
	}

	}

	// Saves the current band levels as a custom preset with the given name
	private void savePreset(String presetName){
		if(!TextUtils.isEmpty(presetName)) {
			try {
				short numBands = getEqualizer().getNumberOfBands();
				short[] levels = new short[numBands];
				for (short i = 0; i < numBands; i++) {
					levels[i] = getEqualizer().getBandLevel(i);
				}

				getSettings().saveEqualizerPresets(presetName, levels);
				getSettings().setEqualizerSelected(presetName);

				loadPresets();
				refreshBands();
				updateSelectedPresetLabel();
				SingletonCommonUtil.showToastMessage(context, getString(R.string.toast_preset_added));
			} catch (Exception e){
			}
		}
	}

	/**
	 * Copies the band levels of every custom preset whose name matches onto the equalizer, band i
	 * getting levels[i], and then redraws the seek bars. Any failure is caught, so refreshBands
	 * still runs.
	 */
	private void applyPreset(String presetName){
		try {
			for (PresetsBean p : presets) {
				if (p.getPresetName().equals(presetName)) {
					short[] levels = p.getBandLevels();
					for (short i = 0; i < levels.length; i++) {
						getEqualizer().setBandLevel(i, levels[i]);
					}
				}
			}
		} catch (Exception e){
		}
		refreshBands();
	}

	/**
	 * Sets the enabled state of the view and, depth first, of every descendant.
	 */
	private void setViewTreeEnabled(View view,boolean enable){
		view.setEnabled(enable);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				setViewTreeEnabled(group.getChildAt(idx), enable);
			}
		}
	}

	private void loadPresets(){
		try {
			Set<String> presetsSet = getSettings().getEqualizerPresets();
			Gson gson = new Gson();
			// Clearing first keeps repeated loads from adding duplicates.
			presets.clear();
			for (String s : presetsSet) {
				// Each stored string is parsed as the JSON form of one PresetsBean.
				PresetsBean b = gson.fromJson(s, PresetsBean.class);
				presets.add(b);
			}
		} catch (Exception e){
		}
	}

	private void loadPresetNames(){
		if(getEqualizer()!=null){
			try {
				presetNames.clear();
				// The loop index is the preset id, so presetNames.get(i) is the name of equalizer
				// preset i.
				for (short i = 0; i < getEqualizer().getNumberOfPresets(); i++) {
					String preset = getEqualizer().getPresetName(i);

					presetNames.add(preset);
				}
			} catch (Exception e){
			}
		}
	}

	private void setupWheel() {
		loadPresetNames();

		try {
			// The "+" entry is always last, after the built-in names.
			presetNames.add("+");
			// Sets the visible slot count to three more than the entries; for example, 10 presets
			// plus "+" make 11 entries and 14 slots.
			presetWheel.setWheelItemCount(presetNames.size()+3);
			wheelAdapter=new PresetWheelAdapter(context, presetNames);
			presetWheel.setAdapter(wheelAdapter);
		} catch (Exception e){
		}

		presetWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
			@Override
			public void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position) {
				selectWheelItem(parent, position);
			}
		});

		presetWheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
			@Override
			public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
				if (presetNames.get(position).equals("+")) {
					showPresetListDialog();
				}
			}
		});
	}

	/**
	 * For a preset entry, applies the first built-in preset with that name and stores the wheel
	 * position as the selection. The wheel is then tinted grey on "+" and semi-transparent on a
	 * preset.
	 */
	private void selectWheelItem(WheelView parent, int position) {
		if(getEqualizer()!=null && !presetNames.get(position).equals("+")) {
			try {
				String presetName = presetNames.get(position);
				for (short i = 0; i < presetNames.size(); i++) {
					if (presetNames.get(i).equals(presetName)) {
						getEqualizer().usePreset(i);
						break;
					}
				}
				// The position is stored as text, so a later read of "3" is turned back into an
				// index by updateSelectedPresetLabel.
				getSettings().setEqualizerSelected(String.valueOf(position));
				refreshBands();
			} catch (Exception e){
			}
		}
		if (presetNames.get(position).equals("+")) {
			parent.setWheelColor(getResources().getColor(R.color.material_grey_300));
		} else {
			parent.setWheelColor(getResources().getColor(R.color.semi_transparent_light));
		}
	}

	/**
	 * Redraws the range labels, frequency labels and seek bars from the equalizer's current state,
	 * and binds each bar so that dragging sets its band level.
	 */
	private void refreshBands(){

		updateSelectedPresetLabel();

		try{
			Equalizer equalizer = getEqualizer();
			equalizer.setEnabled(getSettings().isEqualizerEnabled());

			final short bands = equalizer.getNumberOfBands();

			final short presets = equalizer.getNumberOfPresets();

			final short minEQLevel = equalizer.getBandLevelRange()[0];
			final short maxEQLevel = equalizer.getBandLevelRange()[1];
			// Levels are in millibels, so a range of -1500 to 1500 is shown as "-15 db" and "15
			// db".
			bandMinTv.setText((minEQLevel/100)+" db");
			bandMaxTv.setText((maxEQLevel/100)+" db");
			
			for (short i = 0; i < bands; i++) {
				if (this.bandSeekBars.length > 0) {
					final short band=i;
					// center frequency is given in milliHertz
					final int centerFreq = equalizer.getCenterFreq(band)/1000;

					String bandText;
					if(centerFreq>=1000) {
						float freq=(float)centerFreq/1000;
						bandText=freq+" Khz";
					} else
						bandText=centerFreq+" Hz";

					topBandTvs[i].setText(bandText);
					bottomBandTvs[i].setText(String.valueOf(i));

					// Bars run from 0 instead of the negative minimum, so with a range of -1500 to
					// 1500 the maximum is 3000 and a level of 0 is progress 1500.
					bandSeekBars[i].setMax(maxEQLevel - minEQLevel);
					bandSeekBars[i].setProgress(equalizer.getBandLevel(i) - minEQLevel);

					bandSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Undoes the offset: progress 1500 with a minimum of -1500 gives level
							// 0.
							final short newLevel = (short) (minEQLevel + progress);
							try {
								MediaPlayerService.getMediaPlayerHelper().getEqualizerService().getmEqualizer().setBandLevel(band,newLevel);
							} catch(Exception e){
							}
						}
					});
				}
			}

		} catch(Exception e){
		}

	}

	/**
	 * Labels the screen with the current selection and sets hasCustomPreset. A value one or two
	 * characters long is parsed as an index into presetNames; any other value is shown as is and
	 * compared with the custom preset names.
	 */
	private void updateSelectedPresetLabel(){
		try {
			String currentPresetName = getSettings().getEqualizerSelected();
			String displayName = null;
			if (currentPresetName.length() > 0 && currentPresetName.length() <= 2) {
				short presetId = Short.valueOf(currentPresetName);
				if (presetNames.size() > 0) {
					displayName = presetNames.get(presetId);
				}
			} else {
				displayName = currentPresetName;
			}
			presetSelectedTv.setText(displayName);

			hasCustomPreset=false;
			for (PresetsBean p : presets) {
				if (p.getPresetName().equals(currentPresetName)) {
					hasCustomPreset=true;
					break;
				}
			}

			if(hasCustomPreset)
				deletePresetIv.setVisibility(View.VISIBLE);
			else
				deletePresetIv.setVisibility(View.INVISIBLE);
		} catch (Exception e){
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The equalizer is stopped unless it is enabled and music is playing, so an active effect
		// keeps running after this screen closes.
		if(!getSettings().isEqualizerEnabled() || !MediaPlayerService.getMediaPlayerHelper().getMPlayerInstance().isPlaying()) {
			try {
				MediaPlayerService.getMediaPlayerHelper().getEqualizerService().stopEqualizer();
			} catch (Exception e){
			}
		}
	}

	private Equalizer getEqualizer(){
		return MediaPlayerService.getMediaPlayerHelper().getEqualizerService().getmEqualizer();
	}

	private SettingsPreferences getSettings(){
		return SingletonUtility.getSettingsPreferences(context);
	}


	/**
	 * List row holder whose name view forwards clicks to the listener, using the position set
	 * during binding.
	 */
	public static class ButtonVH extends RecyclerView.ViewHolder implements View.OnClickListener {

		final OnSelection listener;
		final TextView nameView;
		int position;

		public ButtonVH(View itemView, OnSelection listener) {
			super(itemView);
			this.listener=listener;
			nameView=(TextView) itemView.findViewById(R.id.preset_name_tv);
			nameView.setOnClickListener(this);
		}

		public void setPosition(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			if(listener!=null)
				listener.onSelection(position);
		}
	}

	/**
	 * Dialog adapter over the shared custom preset list, with one name row per preset; the item id
	 * is simply the position.
	 */
	static class PresetListAdapter extends RecyclerView.Adapter implements View.OnClickListener{
		private final List<PresetsBean> presets;
		private final Context context;
		final OnSelection listener;


		private PresetListAdapter(final Context context,
								  final List<PresetsBean> presets,
								  OnSelection listener) {
			super();
			this.context = context;
			this.presets = presets;
			this.listener=listener;
		}

		public ButtonVH createButtonHolder(ViewGroup parent, int viewType) {
			View viewToUse= View.inflate(context, R.layout.inflate_custom_presets_layout, null);

			return new ButtonVH(viewToUse, listener);
		}


		public void bindButtonHolder(ButtonVH holder, int position) {
			PresetsBean bean = presets.get(position);

			holder.nameView.setText(bean.getPresetName());
			holder.setPosition(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return presets.size();
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindButtonHolder((ButtonVH) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createButtonHolder(parent, viewType);
		}

	}

	/**
	 * Wheel adapter that draws each entry as its text over a cyan oval, with larger text for the
	 * "+" entry.
	 */
	static class PresetWheelAdapter extends WheelArrayAdapter<String> {

		private final Context context;
		private List<String> objects;
		private final int textSize,plusTextSize;

		public PresetWheelAdapter(Context context, List<String> objects) {
			super(objects);
			this.context=context;
			this.objects = objects;
			plusTextSize=SingletonCommonUtil.getDpFromPxVal(context, 32);
			textSize=SingletonCommonUtil.getDpFromPxVal(context, 14);
		}

		@Override
		public Drawable getDrawable(int position) {
			TextDrawable drawable=null;
			try {
				String item = objects.get(position);
				drawable = new TextDrawable(item);
				if (item.equals("+")) {
					drawable.setTextSize(plusTextSize);
				} else {
					drawable.setTextSize(textSize);
				}
			} catch (Exception e){

			}
			Drawable[] layers = {createOvalBackground(), drawable};
			return new LayerDrawable(layers);
		}

		private Drawable createOvalBackground() {
			ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
			drawable.getPaint().setColor(context.getResources().getColor(R.color.material_cyan_500));
			return drawable;
		}

		@Override
		public int getCount() {
			return objects.size();
		}
	}
}
