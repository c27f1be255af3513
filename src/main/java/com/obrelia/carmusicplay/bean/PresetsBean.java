package com.obrelia.carmusicplay.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Stored presets are the Gson JSON of this bean. Renaming a field changes the JSON keys, and
 * stored entries would then no longer match.
 */
public class PresetsBean implements Serializable
{
    // preset name.
    private String presetName;
    // short array of band levels from equalizer.
    private short[] bandLevels;

    public PresetsBean(String presetName, short[] bandLevels)
    {
        this.presetName = presetName;
        this.bandLevels = bandLevels;
    }

    /**
     * Method to return serialized json string of  preset.
     *
     * @return json string of this preset
     */
    public String toJsonString()
    {
        // A new Gson instance is created per call. Fields are serialised by their names.
        return new Gson().toJson(this);
    }

    public String getPresetName()
    {
        return presetName;
    }

    public void setPresetName(String presetName)
    {
        this.presetName = presetName;
    }

    public short[] getBandLevels()
    {
        return bandLevels;
    }

    public void setBandLevels(short[] bandLevels)
    {
        this.bandLevels = bandLevels;
    }
}
