package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.epubviewer.BDBEPUB_MULTI_TYPE;

/**
 * One audio or video element of a spine item, with its play state.
 */
public class BDBePubMultimediaItem {
	public String Type = "";
	public BDBEPUB_MULTI_TYPE ItemType = BDBEPUB_MULTI_TYPE.MULTI_AUDIO;
	public String Path = "";
	public String Filename = "";
	public String Position = "";
	public int Spine = -1;
	public int Index = -1;
	public boolean IsPlay = false;
	public boolean IsPlayNowView = false;
	public boolean IsPickImage = false;
	public boolean IsPlaybackLoop = false;
	public double LoopStartTime = -1.0d;
	public double LoopEndTime = -1.0d;
	public double DurationTime = -1.0d;
	public double CurrentTime = -1.0d;
}
